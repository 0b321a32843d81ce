/*
 * Turns typed "#word" and "@word" text into red, non-underlined URLSpan tags and keeps the cursor
 * and deletions from splitting them. An input filter commits a hashtag when a space or newline is
 * typed, and selectHashTag and selectMemberTag commit a tag chosen from outside. A TextWatcher
 * deletes a whole tag when its last character is removed, drops broken spans and reports the
 * partly typed tag to TagListener. The filter sets shouldIgnoreSelectionChange so
 * onSelectionChanged skips its NORMAL_INPUT report after typing.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.MemberInfo;

public class TagEditText extends OpenSansEditText {
	private boolean shouldIgnoreSelectionChange;

	public TagEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagEditText(Context context) {
		super(context);
		init();
	}

	public TagEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private TagListener mTagListener;

	public void setTagListener(TagListener tagListener) {
		mTagListener = tagListener;
	}

	/**
	 * Replaces the partial "#" tag ending at the cursor, then adds a space after it; the space is
	 * added even when no tag was found.
	 */
	public void selectHashTag(String hashTag) {
		detectAndReplaceHashTag(getSelectionStart(), hashTag);

		getText().insert(getSelectionStart(), " ");
		// The cursor is saved before setText and restored after it, so it stays after the added
		// space.
		final int selectionStart = getSelectionStart();

		setText(getText());
		setSelection(selectionStart);

	}

	public void selectMemberTag(MemberInfo memberInfo) {
		detectAndReplaceMemberTag(getSelectionStart(), memberInfo);

		getText().insert(getSelectionStart(), " ");
		final int selectionStart = getSelectionStart();

		setText(getText());
		setSelection(selectionStart);

	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		Log.d("TagEditText", "hashtag onSelectionChanged selStart: " + selStart + " selEnd: " + selEnd);

		if (mTagListener != null && !shouldIgnoreSelectionChange) {
			mTagListener.triggerTagSelection(TagMode.NORMAL_INPUT, null);
		}
		shouldIgnoreSelectionChange = false;

		// keep the cursor out of a tag span by moving it to the span end
		final URLSpan spanIntersection = isSelectionInsideSpan(selStart, selEnd);
		// setSelection re-enters this method with the cursor at the span end; isInsideRange
		// excludes the end, so the second call makes no further move.
		if (spanIntersection != null) {
			final int start = getText().getSpanStart(spanIntersection);
			final int end = getText().getSpanEnd(spanIntersection);
			setSelection(end);
		}
	}

	private URLSpan[] getSpanList() {
		return getText().getSpans(0, getText().length(), URLSpan.class);
	}

	/**
	 * Returns the first span that the position ends or lies strictly inside. For a tag from 0 to
	 * 4, deleting the character at 3 gives 3 + 1 = 4, which matches.
	 */
	private URLSpan isSelectionAtSpanEnd(final int selStart) {
		final URLSpan[] spanList = getSpanList();

		for (final URLSpan span : spanList) {
			final int spanStart = getText().getSpanStart(span);
			final int spanEnd = getText().getSpanEnd(span);
			if (selStart == spanEnd || isInsideRange(selStart, spanStart, spanEnd)) {
				return span;
			}
		}
		return null;
	}

	/**
	 * A caret counts only strictly inside a span; a range counts when it lies within a span or
	 * overlaps one of its ends.
	 */
	private URLSpan isSelectionInsideSpan(final int selStart, final int selEnd) {
		URLSpan selectedSpan = null;
		final URLSpan[] spanList = getSpanList();
		for (final URLSpan span : spanList) {
			final int spanStart = getText().getSpanStart(span);
			final int spanEnd = getText().getSpanEnd(span);
			// when cursor position
			if (selStart == selEnd) {
				if (isInsideRange(selStart, spanStart, spanEnd)) { return span; }
			} else {
				// -----[------]------- selection
				if (isInsideRange(selStart, spanStart, spanEnd) && (isInsideRange(selEnd, spanStart, spanEnd))) { return span; }
				// ----[---|----]------- selection
				else if (isInsideRange(selStart, spanStart, spanEnd) && (selEnd >= spanEnd)) { return span; }

				// ----[----------]-|--- selection
				else if (selStart <= spanStart && (isInsideRange(selEnd, spanStart, spanEnd))) { return span; }
			}
		}
		return selectedSpan;
	}

	/**
	 * For a span from 2 to 6, only 3 to 5 count, so a cursor right beside a tag is left alone.
	 */
	private boolean isInsideRange(final int selection, final int spanStart, final int spanEnd) {
		return (selection > spanStart && selection < spanEnd);
	}

	/**
	 * True when any span starts or ends in [start, end), which stops the detect methods from
	 * wrapping tagged text again.
	 */
	private boolean isAnySpanInsideRange(final int start, final int end) {
		final URLSpan[] spanList = getSpanList();
		for (final URLSpan span : spanList) {
			final int spanStart = getText().getSpanStart(span);
			final int spanEnd = getText().getSpanEnd(span);
			if (start <= spanStart && spanStart < end) { return true; }
			if (start <= spanEnd && spanEnd < end) { return true; }
		}
		return false;
	}

	private void removeSpanAndText(URLSpan urlSpan) {
		// Bounds are read before removeSpan, since a detached span reports -1.
		final int sStart = getText().getSpanStart(urlSpan);
		final int sEnd = getText().getSpanEnd(urlSpan);
		getText().removeSpan(urlSpan);
		getText().replace(sStart, sEnd, "");
	}

	private String detectForTag(int cursorIndex) {
		String text = getText().toString();
		int tagEnd = cursorIndex;
		// At cursor 0 the search starts at -1 and finds nothing.
		int tagStartHashtag = text.lastIndexOf("#", cursorIndex - 1);
		int tagStartMention = text.lastIndexOf("@", cursorIndex - 1);

		if (tagStartHashtag != -1 || tagStartMention != -1) {
			// nearest tag symbol before the cursor
			int tagStart = Math.max(tagStartHashtag, tagStartMention);
			String tag = text.substring(tagStart, tagEnd);

			// At least one character must follow the symbol, with no newline and no overlap with
			// an existing span.
			if (!tag.contains("\n") && tag.length() > 1) {
				if (!isAnySpanInsideRange(tagStart, tagEnd)) {
					Log.d("TagEditText", "detectForTag tag: " + tag);
					return tag;
				}
			}
		}

		return null;
	}

	private boolean detectAndReplaceMemberTag(int cursorIndex, final MemberInfo memberInfo) {
		String text = getText().toString();
		int tagStart = text.lastIndexOf("@", cursorIndex - 1);
		int tagEnd = cursorIndex;

		if (tagStart != -1) { // @ found
			String tag = text.substring(tagStart, tagEnd);
			if (!tag.contains("\n") && tag.length() > 1) {
				if (!isAnySpanInsideRange(tagStart, tagEnd)) {
					Log.d("TagEditText", "findAndReplaceCurrentTag tagStart:" + tagStart + " cursorIndex: " + cursorIndex + " tag: (" + tag + ")");

					final URLSpan mentionSpan = new URLSpan(memberInfo.staff_id) {
						@Override
						public void updateDrawState(TextPaint paint) {
							paint.setUnderlineText(false); // no underline
							paint.setColor(getContext().getResources().getColor(R.color.red));
						}
					};
					Editable editable = getText();
					
					editable.replace(tagStart, tagEnd, "@" + memberInfo.name);
					editable.setSpan(mentionSpan, tagStart, tagStart + memberInfo.name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					return true;
				}
			}
		}

		return false;
	}

	private boolean detectAndReplaceHashTag(int cursorIndex, String hashTag) {
		String text = getText().toString();
		int tagStart = text.lastIndexOf("#", cursorIndex - 1);
		int tagEnd = cursorIndex;

		if (tagStart != -1) { // # found
			String tag = text.substring(tagStart, tagEnd);
			if (!tag.contains("\n") && tag.length() > 1) {
				if (!isAnySpanInsideRange(tagStart, tagEnd)) {
					Log.d("TagEditText", "findAndReplaceCurrentTag tagStart:" + tagStart + " cursorIndex: " + cursorIndex + " tag: (" + tag + ")");

					// Without a chosen tag, the typed text after '#' becomes both the visible text
					// and the span URL.
					if (hashTag == null) {
						hashTag = tag.substring(1);
					}

					final URLSpan hashTagSpan = new URLSpan(hashTag) {
						@Override
						public void updateDrawState(TextPaint paint) {
							paint.setUnderlineText(false); // no underline
							paint.setColor(getContext().getResources().getColor(R.color.red));
						}
					};

					Editable editable = getText();
					editable.replace(tagStart, tagEnd, "#" + hashTag);
					editable.setSpan(hashTagSpan, tagStart, tagStart + hashTag.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					return true;
				}
			}
		}

		return false;
	}

	private boolean detectAndReplaceHashTag(int cursorIndex) {
		return detectAndReplaceHashTag(cursorIndex, null);
	}

	private void init() {

		final InputFilter mentionFilter = new InputFilter() {

			@Override
			public CharSequence filter(final CharSequence source, final int start, final int end,
					final Spanned dest, final int dstart, final int dend) {
				shouldIgnoreSelectionChange = true;
				Log.d("TagEditText", "mentionFilter source: " + source + " start: " + start + " end: " + end + " dest: " + dest + " dstart: " + dstart + " dend: " + dend);
				Log.d("TagEditText", "mentionFilter selectionStart: " + getSelectionStart());

				if (mTagListener != null) {
					// Tags are committed only when a listener is set; the space or newline is not
					// yet in the text, so the cursor still ends the typed tag.
					if (source.equals("@")) {
						// nothing to do
					} else if (source.equals("#")) {
						// nothing to do
					}
					// action on space entered
					else if (source.equals(" ")) {
						// detect and select current tag
						detectAndReplaceHashTag(getSelectionStart());
					}
					// action on new line entered
					else if (source.equals("\n")) {
						detectAndReplaceHashTag(getSelectionStart());
					}
				}

				return null;
			}
		};

		addTextChangedListener(new TextWatcher() {

			// Never reset; a span already removed fails the attachment check below, so a stale
			// value removes nothing.
			private URLSpan spanPendingToBeRemoved = null;

			@Override
			public void afterTextChanged(final Editable editable) {
				if (spanPendingToBeRemoved != null) {
					// span is still attached to the text
					if (getText().getSpanStart(spanPendingToBeRemoved) >= 0 && getText().getSpanEnd(spanPendingToBeRemoved) >= 0) {
						if (spanPendingToBeRemoved != null) {
							removeSpanAndText(spanPendingToBeRemoved);
						}

					}
				}

				// remove empty spans and spans no longer starting with a tag symbol
				final int length = editable.length();
				final URLSpan[] spanList = editable.getSpans(0, length, URLSpan.class);
				for (final URLSpan span : spanList) {
					final int spanStart = editable.getSpanStart(span);
					final int spanEnd = editable.getSpanEnd(span);

					if (spanStart == spanEnd) {
						editable.removeSpan(span);
					}

					if (spanStart > 0 && spanStart < editable.length()) {
						char spanStartSymbol = editable.charAt(spanStart);
						if (spanStartSymbol != '@' && spanStartSymbol != '#') {
							editable.removeSpan(span);
						}
					}
				}

				// For example, "#ca" reports HASH_TAG with "ca"; with no tag, NORMAL_INPUT is
				// reported.
				String currentTag = detectForTag(getSelectionStart());
				if (mTagListener != null) {
					if (currentTag != null && currentTag.startsWith("#")) {
						mTagListener.triggerTagSelection(TagMode.HASH_TAG, currentTag.substring(1));
					} else if (currentTag != null && currentTag.startsWith("@")) {
						mTagListener.triggerTagSelection(TagMode.MEMBER_TAG, currentTag.substring(1));
					} else {
						mTagListener.triggerTagSelection(TagMode.NORMAL_INPUT, null);
					}
				}

			}

			@Override
			public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
				// A pure deletion; only then is a tag marked for removal.
				if (count > 0 && after == 0) {

					// get Span on deleting characters
					spanPendingToBeRemoved = isSelectionAtSpanEnd(start + count);
				}
			}

			@Override
			public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

			}

		});

		final InputFilter[] filters = {
				mentionFilter
		};
		// setFilters replaces any filters already on the view.
		setFilters(filters);
	}

	public interface TagListener {
		void triggerTagSelection(TagMode tagType, String keyword);
	}

	public enum TagMode {
		HASH_TAG,
		MEMBER_TAG,
		NORMAL_INPUT,
	}

}

/*
 * Renders approval requests as an expandable list, with a header per ApprovalGroup and a swipeable
 * row per Approval. notifyDataSetChanged rebuilds _htmlList, a parallel list of HTML tables parsed
 * from each approval's short_summary_xml. getChildView reads that list by the same group and child
 * indices, so the rebuild must happen before summary rows are drawn. Row HTML is shown in WebViews
 * whose scripts call back through JsBridge to open attachment images or report a row tap. Measured
 * WebView sizes are cached in ChildWebViewLayoutInfoMap and reapplied when rows are rebuilt.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import com.belrovik.onetouch.common.utils.Constants;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Approval;
import com.belrovik.onetouch.common.model.internal.ApprovalGroup;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnAdapterStatusChangedListener;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.profile.profile_upper.UploadPhotoFragment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ApprovalAdapter extends BaseExpandableListAdapter
{
	private final Context mContext;
	/**
	 * Taken only by getChildView, so row builds are serialized with each other.
	 */
	private final Object mlock = new Object();
	private final LayoutInflater mLayoutInflater;
	private ApprovalFragment fragment;

	/**
	 * Live data used for counts, headers, rows and click lookups; the indices in the hidden HTML
	 * divs and in ApprovalHolder point into this list.
	 */
	List<ApprovalGroup> mApprovalGroupList;
	/**
	 * Mirrors mApprovalGroupList by group and child index but carries only the generated
	 * short_summary HTML; null until notifyDataSetChanged runs updateXML.
	 */
	List<ApprovalGroup> _htmlList;
	private Map<String, Map<Integer, WightHight>> ChildWebViewLayoutInfoMap = new HashMap<String, Map<Integer, WightHight>>();// type name -> child position -> measured web view size
	public ApprovalAdapter(Context context, List<ApprovalGroup> approvalGroupList, ApprovalFragment frag)
	{
		mContext = context;
		mApprovalGroupList = approvalGroupList;
		fragment = frag;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return mApprovalGroupList.size();
	}

	@Override
	public int getChildrenCount(int i) {
		return mApprovalGroupList.get(i).approvalList.size();
	}

	@Override
	public Object getGroup(int i) {
		return null;
	}

	@Override
	public Object getChild(int i, int i2) {
		return null;
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int i2) {
		return i2;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int i, boolean b, View view, final ViewGroup viewGroup) {
		// Header rows reuse the recycled view when one is given; only the text changes per group.
		if (view == null)
		{
			view = mLayoutInflater.inflate(R.layout.general_header, viewGroup, false);
		}

		((TextView) view.findViewById(R.id.header_text)).setText(mApprovalGroupList.get(i).typeName);

		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean b, View view, final ViewGroup viewGroup) {
		synchronized (mlock)
		{
			// A new row is inflated on every call and the passed view is ignored, so each row's
			// WebViews start empty and load their HTML again.
			final View childView = mLayoutInflater.inflate(R.layout.approval_list_child, viewGroup, false);

			final ApprovalHolder holder = new ApprovalHolder();
			// Positions are kept so the row click looks the approval up in mApprovalGroupList at
			// tap time.
			holder.gIdx = groupPosition;
			holder.cIdx = childPosition;
			holder.swipe = (SwipeLayout) childView.findViewById(R.id.swipe);
			holder.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
			holder.swipe.addDrag(SwipeLayout.DragEdge.Left, holder.swipe.findViewById(R.id.left_wrapper));
			holder.swipe.addDrag(SwipeLayout.DragEdge.Right, holder.swipe.findViewById(R.id.right_wrapper));

			holder.llTick = (LinearLayout) childView.findViewById(R.id.llTick);
			holder.tick = (ImageView) childView.findViewById(R.id.approval_item_tick);
			holder.nameTV = (TextView) childView.findViewById(R.id.approval_item_name);
			holder.pendingTV = (TextView) childView.findViewById(R.id.approval_item_pending_day);
			holder.non_capexit_layout = (LinearLayout) childView.findViewById(R.id.approval_non_capexit_layout);
			holder.titleTV = (TextView) childView.findViewById(R.id.approval_item_title);
			holder.summary = (WebView) childView.findViewById(R.id.approval_item_summary);
			// Divides the text_normal pixel size by density to get a dp-sized default WebView
			// font, e.g. 42 px at density 3.0 gives 14.
			holder.summary.getSettings().setDefaultFontSize((int) (mContext.getResources().getDimension(R.dimen.text_normal) / mContext.getResources().getDisplayMetrics().density));
			holder.totalTV = (TextView) childView.findViewById(R.id.approval_item_total);
			holder.dateTV = (WebView) childView.findViewById(R.id.approval_item_date);
			holder.dateTV.getSettings().setDefaultFontSize((int) (mContext.getResources().getDimension(R.dimen.text_normal) / mContext.getResources().getDisplayMetrics().density));

			final Approval approval = mApprovalGroupList.get(groupPosition).approvalList.get(childPosition);
			// typeName is the first key into the WebView size cache.
			String typeName = null;
			if(approval != null)	typeName = approval.typeName;
			
			holder.nameTV.setText(approval.user.applicant);

			// pendingDay must parse as an integer or parseInt throws; e.g. "3" shows "3 day(s)
			// ago", while "0" or a negative count shows "New".
			String diff = approval.pendingDay;
			if(Integer.parseInt(diff) > 0)	diff += " day(s) ago";
			else	diff = "New";
			holder.pendingTV.setText(diff);

			// Hidden divs carry this row's indices into the page, where js_table_click reads them
			// and passes them to JsBridge.tableClick.
			String gIdx = "<div style='display:none;' class='group'>" + groupPosition + "</div>";
			String cIdx = "<div style='display:none;' class='child'>" + childPosition + "</div>";
			
			// JavaScript is needed for the jQuery click handlers in the generated HTML, which
			// reach the bridge under the name JsBridge.
			holder.summary.getSettings().setJavaScriptEnabled(true);
			
			holder.summary.addJavascriptInterface(new JsBridge(), "JsBridge");
			holder.summary.loadData("", "text/html", "UTF-8");
			
			// Rows with summary XML show the summary WebView and hide the title, total and period
			// views; other rows do the reverse.
			if (approval.short_summary_xml.length() > 0)
			{
				holder.summary.setVisibility(View.VISIBLE);
				holder.non_capexit_layout.setVisibility(View.GONE);
				holder.dateTV.setVisibility(View.GONE);
				
				// A cached size is reapplied only when its height exceeds 300 px; e.g. a cached
				// 900x450 sets exactly those pixel dimensions with 15 dp side margins, while a
				// cached height of 250 keeps the layout's own size.
				if(ChildWebViewLayoutInfoMap.get(typeName) != null && ChildWebViewLayoutInfoMap.get(typeName).get(childPosition) != null){
					WightHight wh = getWightHight(typeName, childPosition);
					int minHeight = 300;
					if (wh.h > minHeight) {
						LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(wh.w, wh.h);
						mParam.setMargins(DP.dpToPx(15, mContext), 0, DP.dpToPx(15, mContext), 0);
						holder.summary.setLayoutParams(mParam);  
					}
				}
				
				// Reads the table updateXML built at the same indices, so _htmlList must exist and
				// match mApprovalGroupList's shape.
				String html = _htmlList.get(groupPosition).approvalList.get(childPosition).short_summary;
				String js = "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>";
				
				// The page is the hidden index divs, the jQuery script the click handlers need,
				// styles for highlight classes and capped image size, then the content in a
				// zero-margin body.
				html = gIdx + cIdx + js +
						"<style type=\"text/css\"> .red{color:#FF0000;} .green{color:#008000;} .blue{color:#0000FF;} .highlight{background-color:#FFF000;}" +
						"img{max-width: 200px;"+ "\n" + 		"max-height: 150px;"+ "\n" + 
						"width: expression(this.width > 200 ? \"200px\" : true);"+ "\n" +
				        "height: expression(this.height > 150 ? \"150px\" : true);}" +
				        "</style><body style='margin: 0'>" + 
						html + "</body>";

		 		holder.summary.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
			else
			{
				holder.non_capexit_layout.setVisibility(View.VISIBLE);
				holder.dateTV.setVisibility(View.VISIBLE);
				
				// Same 300 px rule as the summary branch, applied to the period WebView.
				if(ChildWebViewLayoutInfoMap.get(typeName) != null && ChildWebViewLayoutInfoMap.get(typeName).get(childPosition) != null){
					WightHight wh = getWightHight(typeName, childPosition);
					int minHeight = 300;
					if (wh.h > minHeight) {
						LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(wh.w, wh.h);
						mParam.setMargins(DP.dpToPx(15, mContext), 0, DP.dpToPx(15, mContext), 0);
						holder.dateTV.setLayoutParams(mParam);  
					}
				}
				
				// Title and total are rendered natively through Html.fromHtml rather than in a
				// WebView.
				holder.titleTV.setText(Html.fromHtml(approval.title));
				holder.totalTV.setText(Html.fromHtml(approval.total));

				// An empty period hides the period WebView, so no page loads there and no size is
				// cached for it.
				if(approval.period.length() == 0) {
					holder.dateTV.setVisibility(View.GONE);
				}
				else {
					String html = approval.period;
					String js = "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>";
					
					html = gIdx + cIdx + js +
							"<style type=\"text/css\"> .red{color:#FF0000;} .green{color:#008000;} .blue{color:#0000FF;} .highlight{background-color:#FFF000;}" +
							"img{max-width: 200px;"+ "\n" + 		"max-height: 150px;"+ "\n" + 
							"width: expression(this.width > 200 ? \"200px\" : true);"+ "\n" +
					        "height: expression(this.height > 150 ? \"150px\" : true);}" +
					        "</style><body style='margin: 0'>" + 
							html + "</body>"; 
 
			 		holder.dateTV.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
			}

			// The tick is shown only when allow_action_in_list is "Y" in any letter case;
			// INVISIBLE rather than GONE keeps the row layout aligned.
			if(approval.allow_action_in_list.equalsIgnoreCase("Y"))
			{
				holder.tick.setVisibility(View.VISIBLE);

				// Mirrors approval.isSelected, which a right-edge swipe sets.
				holder.tick.setSelected(approval.isSelected);
			}
			else
			{
				holder.tick.setVisibility(View.INVISIBLE);
			}

			holder.tick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onItemTickListener != null)
					{  
						onItemTickListener.OnSuccess(approval);
					}
				}
			});

			// Taps on the tick container outside the image act as a row tap.
			holder.llTick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					childView.performClick(); 
				}
			});

			childView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(onItemClickListener != null) {
						// False marks a plain tap; a left-edge swipe sends true to the same
						// listener.
						onItemClickListener.OnSuccess(mApprovalGroupList.get(holder.gIdx).approvalList.get(holder.cIdx), false);
					}
				}
			});
 
			holder.swipe.addSwipeListener(new SwipeLayout.SwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout swipeLayout) {
				}
				@Override
				public void onOpen(SwipeLayout swipeLayout) {
					// The copied list holds the same group objects, so setting isSelected changes
					// the live Approval before the group goes to the fragment.
					if (swipeLayout.getDragEdge().equals(SwipeLayout.DragEdge.Right)) {
						List<ApprovalGroup> updateList = new ArrayList<ApprovalGroup>();
						updateList.addAll(mApprovalGroupList);
						updateList.get(groupPosition).approvalList.get(childPosition).isSelected = true;

						fragment.check_Yapproval(updateList.get(groupPosition));
					}
					else if (swipeLayout.getDragEdge().equals(SwipeLayout.DragEdge.Left)) {
						// Snaps the row closed again before reporting the approval with the flag
						// true.
						swipeLayout.toggle();
						if(onItemClickListener != null) {
							onItemClickListener.OnSuccess(approval, true);
						}
					}
				}
				@Override
				public void onStartClose(SwipeLayout swipeLayout) {
				}
				@Override
				public void onClose(SwipeLayout swipeLayout) {
				}
				@Override
				public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {
				}
				@Override
				public void onHandRelease(SwipeLayout swipeLayout, float v, float v1) {
				}
			});
 
			childView.setTag(holder);
			
			// remember the rendered web view size so recycled rows keep their height
			if(approval.short_summary_xml.length() == 0){
				final String approvalTypeName=typeName; 
				// Only the WebView shown for this row gets a client, so the cached size is the
				// period page here and the summary page in the other branch.
				holder.dateTV.setWebViewClient(new WebViewClient(){
				      @Override
				      public void onPageFinished(WebView view, String url)
				      {
				          // Size is read in a pre-draw pass after the page finishes, once layout
				          // has measured the WebView; the listener removes itself so it records
				          // once per load.
				          view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {	
								@Override
								public boolean onPreDraw() {
									int _height = view.getMeasuredHeight();
					                int _width = view.getMeasuredWidth();
					                
					                // Creates the per-type map on first use, then stores or
					                // overwrites this child position's measured pixel size.
					                if(ChildWebViewLayoutInfoMap.get(approvalTypeName) == null){
					                	Map<Integer, WightHight> childLayoutInfoMap = new HashMap<Integer, WightHight>();
					                	WightHight wh = new WightHight(_width, _height);
					                	childLayoutInfoMap.put(childPosition, wh);
					                	ChildWebViewLayoutInfoMap.put(approvalTypeName, childLayoutInfoMap);
					                }else{
					                	ChildWebViewLayoutInfoMap.get(approvalTypeName).put(childPosition, new WightHight(_width, _height));
					                }
					                
									view.getViewTreeObserver().removeOnPreDrawListener(this);
									return true;
								}
							}); 
				       }
					   
				    }); 
			}else{
				final String approvalTypeName=typeName; 
				// Same as the period branch but for the summary WebView, writing to the same map
				// under the same keys.
				holder.summary.setWebViewClient(new WebViewClient(){
				      @Override
				      public void onPageFinished(WebView view, String url)
				      {
				          view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {	
								@Override
								public boolean onPreDraw() {
									int _height = view.getMeasuredHeight();
					                int _width = view.getMeasuredWidth();
					                
					                if(ChildWebViewLayoutInfoMap.get(approvalTypeName) == null){
					                	Map<Integer, WightHight> childLayoutInfoMap = new HashMap<Integer, WightHight>();
					                	WightHight wh = new WightHight(_width, _height);
					                	childLayoutInfoMap.put(childPosition, wh);
					                	ChildWebViewLayoutInfoMap.put(approvalTypeName, childLayoutInfoMap);
					                }else{
					                	ChildWebViewLayoutInfoMap.get(approvalTypeName).put(childPosition, new WightHight(_width, _height));
					                }
									view.getViewTreeObserver().removeOnPreDrawListener(this);
									return true;
								}
							}); 
				       }
					   
				    }); 
			}
			
			return childView;
		}
	}

	@Override
	public boolean isChildSelectable(int i, int i2) {
		// Click handling is left to the listeners set in getChildView.
		return false;
	}

	public OnAdapterStatusChangedListener onItemClickListener;
	public OnStatusChangedListener onItemTickListener;
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Rebuilds _htmlList right after notifying observers; data changes must go through this
		// method for summary rows to match.
		updateXML();
	}
	/**
	 * Walks groups and approvals in order so _htmlList indices line up with mApprovalGroupList;
	 * each built Approval holds only short_summary.
	 */
	private void updateXML() {
		_htmlList = new ArrayList<ApprovalGroup>();
		
		for (ApprovalGroup g : mApprovalGroupList) {
			ApprovalGroup group = new ApprovalGroup();

			for (Approval a: g.approvalList) {
				Approval ap = new Approval();

				String shortSummary="",summary="<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" >";
				// Empty XML leaves short_summary empty; getChildView never reads it for those
				// rows.
				if (a.short_summary_xml.length() > 0) {
					try {
						// The wrapper root lets several sibling data fragments parse as one
						// document.
						String short_summary_xml="<datas>"+a.short_summary_xml+"</datas>";
						
						InputSource is = new InputSource(new StringReader(short_summary_xml));

						DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
						try {
							// Refuses DOCTYPE declarations where the parser supports that feature
							// and does not expand entity references; an unsupported feature is
							// ignored.
							domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException ignored) {
							// parser does not support this feature
						}
						domFactory.setExpandEntityReferences(false);
						DocumentBuilder builder = domFactory.newDocumentBuilder();

						Document xmlDoc = builder.parse(is);

						xmlDoc.getDocumentElement().normalize();

						NodeList aList = xmlDoc.getElementsByTagName("data");

						for (int i = 0; i < aList.getLength(); i++) {
							Node node = aList.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								Element element = (Element) node;

								// A data element with value text and a name becomes a text row;
								// the value is reduced to plain text by Html.fromHtml, then both
								// cells are HTML-escaped.
								if(element.getElementsByTagName("value").getLength() > 0 && element.getElementsByTagName("value").item(0).getTextContent() != null && element.getElementsByTagName("name").getLength() > 0) {
									String value = element.getElementsByTagName("value").item(0).getTextContent();
									// The 'table' class is what js_table_click binds to, so
									// tapping a value row reports a row tap.
									summary += "<tr >";
									summary += "<td class='table' width=\"35%\" valign=\"top\">" + TextUtils.htmlEncode(element.getElementsByTagName("name").item(0).getTextContent()) + "</td>";
									summary += "<td class='table' style='text-align:right;color:#D93639;' valign=\"top\">" + TextUtils.htmlEncode(Html.fromHtml(value).toString())+ "</td>";
									summary += "</tr>";
								}else{
									// Otherwise the element is an attachment when all four child
									// tags exist; file_type only has to be present and is never
									// read.
									if (element.getElementsByTagName("file_name").getLength() > 0
											&& element.getElementsByTagName("name").getLength() > 0
											&& element.getElementsByTagName("file_type").getLength() > 0
											&& element.getElementsByTagName("filestore_address").getLength() > 0) {
										String fileName = element.getElementsByTagName("file_name").item(0).getTextContent() ;
										// fileType holds the filestore_address text, with each
										// backslash then turned into a forward slash before
										// building the URL.
										String fileType = element.getElementsByTagName("filestore_address").item(0).getTextContent() ;
										// mContext must be a MainActivity to supply the token; a
										// failed cast is caught below and ends this approval's
										// parsing.
										MainActivity mainActivity = ((MainActivity)mContext);
										
										fileType = fileType.replace("\\", "/");
										String imgUrl = APIService.getDownloadAttachment(mainActivity.getToken(), fileName, "", fileType);
									
										// The row is added only when the URL contains the
										// download-attachment constant; the 'cities' class is what
										// js_image_show binds to.
										if (imgUrl.contains(Constants.API_DOWNLOAD_ATTACHMENT)) {
											summary += "<tr>";
											summary += "<td width=\"35%\" valign=\"top\">" + TextUtils.htmlEncode(element.getElementsByTagName("name").item(0).getTextContent()) + "</td>";
											summary += "<td style='text-align:right;color:#D93639;' colspan='60'>" +
													"<img class='cities'src='" + TextUtils.htmlEncode(imgUrl) + "'/>" +
													"</td>";
											summary += "</tr>";
										}	 
									} 
								}
							}
						}

					} catch (Exception e) {	e.printStackTrace(); }

					// A parse or lookup failure is only printed; the table is still closed with
					// whatever rows were added, possibly none.
					summary += "</table>";
					
					// The handlers are placed after the table so their selectors find its rows
					// when the script runs.
					String js = "<script type=\"text/javascript\">"+js_image_show + js_table_click+ "</script>"; 
					shortSummary = summary + js;
				}

				ap.short_summary=shortSummary;

				if(group.approvalList == null) group.approvalList = new ArrayList<>();
				group.approvalList.add(ap);
			}
			_htmlList.add(group);
		}
	}
	
	public String js_image_show = " \n $(\".cities\").click(function() {\n \tvar url = $(this).attr(\"src\");\n    JsBridge.showImage(url);\n \t\n \n });\n \n\n";
	/**
	 * Clicking a 'table' cell reads the hidden group and child divs and sends both strings to
	 * JsBridge.tableClick.
	 */
	public String js_table_click = " \n $(\".table\").click(function() {\n \tvar g_num = $(\".group\").html();\n \tvar c_num = $(\".child\").html();\n    JsBridge.tableClick(g_num,c_num);\n \t\n \n });\n \n\n";
	/**
	 * Its methods are called from page JavaScript off the UI thread, so each posts its work
	 * through runOnUiThread.
	 */
	class JsBridge{
		@JavascriptInterface
		public void showImage(final String url){
			try {
				MainActivity mainActivity = (MainActivity)mContext;
				mainActivity.runOnUiThread(new Runnable() {
			 	    public void run() {
			 	    	Fragment f = UploadPhotoFragment.newInstance(url, "", "", "");
			 	    	FragmentHelper.startAttachmentChildFragment(mainActivity, f, true); 
			 	    }
			 	});
			} catch (Exception e) {
				Log.i("ApprovalAdapter", "ApprovalAdapter showImage Exception");
			}
			
		}
		@JavascriptInterface
		public void tableClick(final String groundNum ,final String childNum){
			try {
				MainActivity mainActivity = (MainActivity)mContext;
				mainActivity.runOnUiThread(new Runnable() {
			 	    public void run() {
			 	    	onItemClickListener.OnSuccess(mApprovalGroupList.get(Integer.parseInt(groundNum)).approvalList.get(Integer.parseInt(childNum)), false);
			 	    }
			 	});
			} catch (Exception e) {
				Log.i("ApprovalAdapter", "ApprovalAdapter tableClick Exception");
			}
			
		}
	}
	
	
	/**
	 * Measured WebView width and height in pixels, as stored by the pre-draw listeners.
	 */
	class WightHight{
		int w=0 ,h = 0;
		
		public WightHight(int w , int h){
			this.w = w;
			this.h = h;
		}
	}
	
	/**
	 * Returns the cached size for a type name and child position, or null when either level has no
	 * entry; callers check for an entry before calling.
	 */
	private WightHight getWightHight(String gIdx ,int cIdx){
		WightHight wh = null;
		if(ChildWebViewLayoutInfoMap.get(gIdx) != null && ChildWebViewLayoutInfoMap.get(gIdx).get(cIdx) != null ){
			wh = ChildWebViewLayoutInfoMap.get(gIdx).get(cIdx);
		}
		return wh;
	}
	
	public class ApprovalHolder
	{
		public int gIdx, cIdx;

		public SwipeLayout swipe;
		public LinearLayout llTick;
		public ImageView tick;
		public TextView nameTV, pendingTV, summaryTV, titleTV, totalTV;
		public WebView summary, dateTV;
		public LinearLayout non_capexit_layout;
	}


}

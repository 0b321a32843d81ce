/*
 * Static fragment-transaction helpers. Top-level helpers use the activity's support
 * FragmentManager and the R.id.main container. The sub helpers do the same on a parent fragment's
 * child manager in R.id.sub. "Child" starts hide the current fragment, add the new one and record
 * the step on the back stack, so back restores the previous screen. Section changes clear the back
 * stack and replace the content instead. All commits are asynchronous.
 */
package com.belrovik.onetouch.common.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryFragment;

public class FragmentHelper {


    public static void startChildFragment(FragmentActivity activity, Fragment child, String tag) {

        try {
            // Opening a MediaPhotoGalleryFragment also hides the menu bar, which assumes the
            // activity is a MainActivity; any other activity causes a ClassCastException, which
            // the catch below logs.
            if (child instanceof MediaPhotoGalleryFragment)
                ((MainActivity) activity).hideMenuBar(true);

            Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.main);
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // Hiding instead of replacing keeps the current fragment and its state alive, so
            // popping the back stack entry undoes both the hide and the add.
            fragmentTransaction.hide(current);
            // A tag lets the child be found later with findFragmentByTag, and null adds it
            // untagged.
            if (tag != null)
                fragmentTransaction.add(R.id.main, child, tag);
            else
                fragmentTransaction.add(R.id.main, child);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.v("Exception", "Exception startChildFragment:" + e);
        }
    }

    public static void startChildFragment(FragmentActivity activity, Fragment child) {
        startChildFragment(activity, child, null);
    }

    /**
     * Same as startChildFragment without a tag, except that the caller decides through hide
     * whether the menu bar is hidden.
     */
    public static void startAttachmentChildFragment(FragmentActivity activity, Fragment child, boolean hide) {

        try {
            if (hide)
                ((MainActivity) activity).hideMenuBar(true);

            Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.main);
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(current);
            fragmentTransaction.add(R.id.main, child);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.v("Exception", "Exception startChildFragment:" + e);
        }
    }

    public static void changeSection(FragmentActivity activity, Fragment next) {
        try {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE; with a null name it pops every entry, so the new
            // section starts with an empty back stack. The pop is queued before the commit below,
            // so it runs first.
            activity.getSupportFragmentManager().popBackStack(null, 1);
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // TravelMainFragment is the only fragment tagged here, so it can be looked up by tag
            // later.
            if (next instanceof TravelMainFragment)
                fragmentTransaction.replace(R.id.main, next, "TravelMainFragment");
            else
                fragmentTransaction.replace(R.id.main, next);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike startChildFragment, the current fragment is not hidden, so the child is added on top
     * of it in the same container; back removes the child.
     */
    public static void startChildHiddenFragment(FragmentActivity activity, Fragment child) {

        try {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main, child);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Not added to the back stack and not wrapped in try, so back cannot undo it and exceptions
     * reach the caller.
     */
    public static void detach_and_change_Section(FragmentActivity activity, Fragment next) {
        Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.detach(current);
        fragmentTransaction.replace(R.id.main, next);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }


    public static void detach_and_attach_Section(FragmentActivity activity, Fragment next) {
        Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.detach(current);
        // next must already be in the manager in a detached state; attach rebuilds its view.
        fragmentTransaction.attach(next);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }

    public static void closeTopFragment(FragmentActivity activity) {
        // Popping only when entries exist keeps a call on the root screen from doing anything.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    public static void finishAndStartFragment(FragmentActivity activity, Fragment nextFragment) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The immediate pop finishes before startChildFragment looks up the current fragment.
            // Otherwise that lookup would find the fragment being closed and hide it instead of
            // the one underneath.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        startChildFragment(activity, nextFragment);
    }

    /**
     * Mirrors startChildFragment inside a parent fragment, so back steps through the parent's own
     * stack before the activity's.
     */
    public static void startChildSubFragment(Fragment parent, Fragment child) {
        FragmentManager fragmentManager = parent.getChildFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.sub);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(current);
        fragmentTransaction.add(R.id.sub, child);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public static void changeSubSection(Fragment parent, Fragment next) {
        FragmentManager fragmentManager = parent.getChildFragmentManager();
        // Clears all of the parent's child back stack entries before replacing the sub container's
        // fragment, like changeSection.
        fragmentManager.popBackStack(null, 1);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sub, next);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }

    public static void closeTopSubFragment(Fragment parent) {
        FragmentManager fragmentManager = parent.getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }
}

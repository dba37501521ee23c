/*
 * Adds, re-shows and removes fragments in an eIDActivity, using each fragment class's simple name
 * as its tag so a class is found again by that name. The three show methods funnel into
 * showFragmentInContainer: showFragment passes no arguments, showFragmentWithArgs adds back-stack
 * and no-animation defaults, and showFragmentWithOptions fixes the container to
 * ViewIds.fragmentContainer. That method either creates the fragment by reflection or refreshes
 * the arguments of the one already present and puts it back.
 */
package eid.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.valvidex.android.eid.eIDActivity;

import de.valvidex.sdk.ViewIds;

import app.ui.insets.LogHelper;

public abstract class FragmentHelper {
    /**
     * Uses commit, so removal is scheduled rather than immediate; when no fragment carries the tag
     * nothing is done.
     */
    public static void removeFragment(eIDActivity activity, Class objclass) {
        String tag = objclass.getSimpleName();
        FragmentManager fragMgr = activity.getSupportFragmentManager();
        Fragment frag = fragMgr.findFragmentByTag(tag);
        if (frag != null) {
            fragMgr.beginTransaction().remove(frag).commit();
        }
    }
			public static void showFragmentInContainer(eIDActivity activity, int container, Class objclass, Bundle arguments, boolean addToBackStack, int enterAnimation, int leaveAnimation) {
				FragmentManager fragMgr = activity.getSupportFragmentManager();
				FragmentTransaction fragTrns = fragMgr.beginTransaction();
				String tag = objclass.getSimpleName();
				Fragment frag = fragMgr.findFragmentByTag(tag);
				if (frag == null) {
					// Fragment is not created yet - create new
					boolean animate = enterAnimation > 0 && leaveAnimation > 0;
					if (animate) {
						fragTrns.setCustomAnimations(enterAnimation, leaveAnimation);
					}
					try {
						// Reflection needs a public no-argument constructor; any failure is logged
						// and rethrown as an unchecked exception.
						frag = (Fragment) objclass.newInstance();
						if (arguments != null) {
							frag.setArguments(arguments);
						}
						if (addToBackStack) {
							fragTrns.add(container, frag, tag).addToBackStack(tag).commit();
						} else {
							fragTrns.replace(container, frag, tag).addToBackStack("fragment").commit();
						}
					} catch (Throwable error) {
						LogHelper.errorWithCause("IDNOW_IDnowFragmentManager", "Show fragment failed", error);
						throw new RuntimeException(error);
					}
				} else {
					// Fragment is already created - update its arguments and put it into the container again
					if (arguments != null) {
						// An existing bundle is refilled in place. A reused fragment that has no
						// bundle gets the given one.
						if (frag.getArguments() != null) {
							frag.getArguments().clear();
							frag.getArguments().putAll(arguments);
						} else {
							frag.setArguments(arguments);
						}
					} else {
						if (frag.getArguments() != null) frag.getArguments().clear();
					}
					if (addToBackStack) {
						// commitNow detaches the fragment synchronously before the re-add below,
						// so the same instance can be added to the container again under the same
						// tag.
						fragTrns.remove(frag).setTransition(0).commitNow();
						// A committed transaction can't be used again: the re-add gets a new one.
						fragTrns = fragMgr.beginTransaction();
						boolean animate = enterAnimation > 0 && leaveAnimation > 0;
						if (animate) {
							fragTrns.setCustomAnimations(enterAnimation, leaveAnimation);
						}
						fragTrns.add(container, frag, tag).setTransition(4099).commit();
					} else {
						boolean animate = enterAnimation > 0 && leaveAnimation > 0;
						if (animate) {
							fragTrns.setCustomAnimations(enterAnimation, leaveAnimation);
						}
						fragTrns.replace(container, frag, tag).setTransition(4099).addToBackStack("fragment").commit();
					}
				}
			}
    public static void showFragment(eIDActivity activity, Class objclass) {
        showFragmentWithArgs(activity,objclass, null);
    }
    public static void showFragmentWithArgs(eIDActivity activity, Class objclass, Bundle args) {
        showFragmentWithOptions(activity,objclass, args, /*addToBackStack*/true, /*enterAnimation*/0,  /*leaveAnimation*/0);
    }
    public static void showFragmentWithOptions(eIDActivity activity, Class objclass, Bundle args, boolean addToBackStack, int enterAnimation, int leaveAnimation) {
        showFragmentInContainer(activity,ViewIds.fragmentContainer, objclass, args, addToBackStack, enterAnimation,  leaveAnimation);
    }
}

/*
 * Shows the screen where the user picks the kind of identity document they hold. It fills its
 * labels with localized text and moves the flow on to EidSetupFragment. Each option card writes a
 * document type into the shared static EidState, then asks the hosting eIDActivity to drop this
 * fragment and show a new setup fragment. The choice travels through EidState, not through
 * fragment arguments. The static show and hide helpers go through FragmentHelper, which finds this
 * fragment by its simple class name.
 */
package eid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.valvidex.android.eid.UI.HeaderView;
import de.valvidex.android.eid.UI.SubtitleView;
import de.valvidex.android.eid.EidState;
import de.valvidex.android.eid.eIDActivity;

import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;
import utils.Localization;
import app.ui.insets.Navigator;
import util.lazy.UnitSingleton;

public class EidTypeFragment extends BaseFragment{
	/**
	 * Set in onCreateView and cast to eIDActivity in every handler, so the fragment has to be
	 * hosted by that activity or the casts fail when a click arrives.
	 */
	Context context;
	HeaderView header;
	SubtitleView subtitle;
	TextView dontHaveEidText;
	CardView germanIdCardOption;
	CardView germanResidenceOption;
	CardView euCitizenOption;
	TextView germanIdCardText;
	TextView germanResidenceText;
	TextView euCitizenCardText;
	ImageButton infoButton1,infoButton2,infoButton3;
	TextView verifyYourselfText;

	public EidTypeFragment() {
		super(true);
	}
	/**
	 * @Description - hideFragment
	 */
	public static void hideFragment(eIDActivity eidActivity) {
		// Looks the fragment up by the tag "EidTypeFragment", so it only finds an instance added
		// through FragmentHelper; when none is present nothing happens.
		FragmentHelper.removeFragment(eidActivity, EidTypeFragment.class);
	}
	/**
	 * Cancel handler for the header. The reason string is assigned before P0 runs, so it is
	 * already in place during that call. UnitSingleton.INSTANCE is returned because the cancel
	 * action expects a result.
	 */
	private UnitSingleton cancelEidRequest() {
		EidState.errorCode = "EID_USER_CANCELLATION_DOCUMENT_TYPE";
		((eIDActivity)context).cancelIdentification();
		return UnitSingleton.INSTANCE;
	}
	/**
	 * @Description - showFragment
	 */
	public static void showFragment(eIDActivity eidActivity) {
		FragmentHelper.showFragment(eidActivity, EidTypeFragment.class);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.eidTypeLayout, container, false);
		// Captured before any listener is attached, because every click handler and the cancel
		// action read this field.
		context = requireContext();
		header = view.findViewById(ViewIds.header);
		subtitle = view.findViewById(ViewIds.subtitle);
		germanIdCardOption = view.findViewById(ViewIds.germanIdCardOption);
		germanResidenceOption = view.findViewById(ViewIds.germanResidenceOption);
		euCitizenOption = view.findViewById(ViewIds.euCitizenOption);

		germanIdCardOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is written to EidState before the new screen is shown; nothing is
				// handed to EidSetupFragment directly.
				EidState.documentType = "GERMAN";
				// A fresh setup fragment is built on every tap, and the swap goes through the
				// activity's own methods rather than FragmentHelper.
				EidSetupFragment setupFragment = new EidSetupFragment();
				((eIDActivity)context).removeFragment(EidTypeFragment.this);
				((eIDActivity)context).showFragment(setupFragment);
			}
		});
		germanResidenceOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EidState.documentType = "GERMAN";
				EidSetupFragment setupFragment = new EidSetupFragment();
				((eIDActivity)context).removeFragment(EidTypeFragment.this);
				((eIDActivity)context).showFragment(setupFragment);
			}
		});
		euCitizenOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EidState.documentType = "EU";
				EidSetupFragment setupFragment = new EidSetupFragment();
				((eIDActivity)context).removeFragment(EidTypeFragment.this);
				((eIDActivity)context).showFragment(setupFragment);
			}
		});
		dontHaveEidText = view.findViewById(ViewIds.dontHaveEidText);
		germanIdCardText = view.findViewById(ViewIds.germanIdCardText);
		germanResidenceText = view.findViewById(ViewIds.germanResidenceText);
		euCitizenCardText = view.findViewById(ViewIds.euCitizenCardText);
		infoButton1 = view.findViewById(ViewIds.infoButton1);
		infoButton2 = view.findViewById(ViewIds.infoButton2);
		infoButton3 = view.findViewById(ViewIds.infoButton3);
		verifyYourselfText = view.findViewById(ViewIds.verifyYourselfText);

		// Each label is filled from Localization with a string key and a constant from
		// Localization; this has to follow the findViewById calls above, which set these fields.
		dontHaveEidText.setText(Localization.getText(context, "js.mobile.eid.dont.have", Localization.dontHaveEid));
		header.setTitle(Localization.getText(context, "js.mobile.eid.choose.eid.type", Localization.chooseEidType));
		subtitle.setText(Localization.getText(context, "js.mobile.eid.i.have.a", Localization.iHave));
		germanIdCardText.setText(Localization.getText(context, "js.mobile.eid.german.id.card", Localization.germanIdCard));
		germanResidenceText.setText(Localization.getText(context, "js.mobile.eid.german.residence", Localization.germanResidence));
		euCitizenCardText.setText(Localization.getText(context, "js.mobile.eid.eu.citizen.card", Localization.euCitizenCard));
		verifyYourselfText.setText(Localization.getText(context, "js.mobile.eid.verify.yourself", Localization.verifyYourself));

		// The header runs cancelEidRequest, which records a cancellation reason in EidState and
		// then asks the activity to cancel identification.
		header.setCancelAction(()->cancelEidRequest());
		verifyYourselfText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link opens only while EidState.verifyLinkDisabled is false. Otherwise the tap does nothing.
				if(!EidState.verifyLinkDisabled) {
					Navigator.open(context,EidState.verifyLinkUrl);
				}
			}
		});
		return view;
	}

}

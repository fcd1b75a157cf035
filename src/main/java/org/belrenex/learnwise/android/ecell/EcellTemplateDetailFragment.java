/*
 * Shows one e-cell activity template taken from the arguments (cover and logo images, level, type,
 * title, short description, instruction, description, criteria and a schedule label). Tapping the
 * schedule row hands the template to the hosting EcellActivityLevelsContainerActivity, and the
 * back icon triggers the activity's back handling. Arguments are read and the views filled inside
 * onCreateView right after inflation, so every lookup runs against the new rootView.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.belrenex.learnwise.android.EcellActivityLevelsContainerActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.models.EcellActivityTemplateDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class EcellTemplateDetailFragment extends Fragment implements View.OnClickListener {
	/**
	 * Bundle key under which newInstance stores the template and readArguments reads it back.
	 */
	private static final String ECELL_TEMPLATE_INFO = "template_info_tag";

	private EcellActivityTemplateDataModel.EcellActivityTemplate template;
	private View rootView;

	public EcellTemplateDetailFragment() {}

	public static EcellTemplateDetailFragment newInstance(EcellActivityTemplateDataModel.EcellActivityTemplate intentArgs) {
		EcellTemplateDetailFragment fragment = new EcellTemplateDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(ECELL_TEMPLATE_INFO, intentArgs);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ecell_template_detail_screen, null, false);
		bindClickListeners();
		// Must come after the inflation above, since populating the views looks them up in
		// rootView.
		readArguments();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Ecell Activity Template Details Screen");
	}

	private void bindClickListeners() {
		rootView.findViewById(R.id.rel_schedule).setOnClickListener(this);
		rootView.findViewById(R.id.img_navigation_back).setOnClickListener(this);
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey(ECELL_TEMPLATE_INFO)) {
			// Without a template nothing is logged or filled in, and the layout keeps its default
			// contents.
			template = arguments.getParcelable(ECELL_TEMPLATE_INFO);
			if (template != null) {
				LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), "Ecell Template Details", "Ecell Template Details Viewing ", template.getName() + "( Id -" + template.getId() + ")");
				populateViews();
			}
		}
	}

	private void populateViews() {
		ImageView coverView = rootView.findViewById(R.id.img_cover_photo);
		ImageView logoView = rootView.findViewById(R.id.img_logo);
		// Picasso rejects an empty path string, so an empty URL is turned into null, which loads
		// no image into the view.
		com.squareup.picasso.Picasso.with(getActivity()).load(android.text.TextUtils.isEmpty(template.getCoverPhoto()) ? null : template.getCoverPhoto()).into(coverView);
		com.squareup.picasso.Picasso.with(getActivity()).load(android.text.TextUtils.isEmpty(template.getLogoImage()) ? null : template.getLogoImage()).into(logoView);
		// populate level
		TextView levelView = rootView.findViewById(R.id.tv_level);
		levelView.setText(template.getEcellActivityLevel().getActivityLevelName());
		// populate type
		TextView typeView = rootView.findViewById(R.id.tv_activity_type);
		typeView.setText(template.getmEcellActivityType().getmEcellActivityTypeName());
		// populate title
		TextView titleView = rootView.findViewById(R.id.tv_title);
		titleView.setText(template.getName());
		// populate short desc
		TextView shortView = rootView.findViewById(R.id.tv_short_desc);
		shortView.setText(template.getShortDesc());
		// populate instruction and description
		TextView instructionView = rootView.findViewById(R.id.instruction_desc);
		instructionView.setText(template.getInstruction());
		TextView detailView = rootView.findViewById(R.id.description_detail);
		detailView.setText(template.getDescription());
		// populate criteria
		TextView criteriaView = rootView.findViewById(R.id.criteria_detail);
		criteriaView.setText(template.getSeleCriteria());
		// populate schedule
		TextView scheduleView = rootView.findViewById(R.id.tv_schedule);
		// The activity type's name is substituted into the schedule_this_txt format string.
		scheduleView.setText(String.format(getString(R.string.schedule_this_txt), template.getmEcellActivityType().getmEcellActivityTypeName()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rel_schedule:
				openSchedule();
				break;
			case R.id.img_navigation_back:
				// Back is delegated to the activity, so it behaves like the system back key.
				getActivity().onBackPressed();
				break;
			default:
				break;
		}
	}

	/**
	 * No-op without a template; otherwise the host is cast to
	 * EcellActivityLevelsContainerActivity, so this fragment only works inside that activity.
	 */
	private void openSchedule() {
		if (template != null) {
			LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), "Ecell Activity Scheduling", "Ecell Activity template Schedule button Click", template.getName() + "( Id -" + template.getId() + ")");
			((EcellActivityLevelsContainerActivity) getActivity()).onTemplateSelected(template);
		}
	}
}

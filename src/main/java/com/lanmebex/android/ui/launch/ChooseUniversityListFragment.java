/*
 * Shows a searchable list of university names taken from the host MainActivity's universityData
 * and lets the user pick one. Each edit in the search box runs changeSet, which refills
 * searchUniversits. searchUniversits is the list behind the adapter and also the list the click
 * handler indexes into, so the visible rows and the clicked position always agree. A pick stores
 * the university in the activity's RegData and clears the department. If there is a network
 * connection, it then fetches that university's departments, fills the activity's departmentData
 * and asks the listener to show "choose_college_list".
 */
package com.lanmebex.android.ui.launch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.OnActivitySelectedListener;
import com.lanmebex.android.utils.ChineseSpelling;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.KeyboardUtils;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseUniversityListFragment extends Fragment implements Consts.FragmentType{

	public static ChooseUniversityListFragment newInstance() {
		ChooseUniversityListFragment fragment = new ChooseUniversityListFragment();
		return fragment;
	}

	private Context mContext;
	private View view;

	OnActivitySelectedListener mListener;

	/**
	 * The host activity must implement OnActivitySelectedListener; any other host fails at attach
	 * time with a ClassCastException, so the later listener calls never see a null listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnActivitySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_choose_college_list, container,
				false);
		initViews();
		return view;
	}

	private View loadingView;
	private MainActivity mActivity;
	private List<String> universitys;
	private List<String> searchUniversits;
	/**
	 * This needs the inflated view from onCreateView, and it casts the host to MainActivity, so
	 * the fragment only works inside that activity.
	 */
	private void initViews() {
		mActivity = (MainActivity) getActivity();
		mContext = getActivity();
		loadingView = view.findViewById(R.id.loading_layout);
		
		// This is the activity's own list object, not a copy; changeSet reads it as the full,
		// unfiltered source.
		universitys = mActivity.universityData;
		
		// A separate list is filtered so clearing it never empties the activity's data; it starts
		// as a full copy so every university shows before anything is typed.
		searchUniversits = new ArrayList<String>();
		searchUniversits.addAll(universitys);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_dropdown_item_1line,
				searchUniversits);
		final EditText textView = (EditText) view.findViewById(R.id.choose_college_editor);
		textView.setHint(R.string.choose_college_please_input_university);
		textView.requestFocus();
		textView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The list is refilled before notifying the adapter; notifying first would redraw
				// the old rows.
				changeSet(s.toString());
				adapter.notifyDataSetChanged();
			}

		});
		final ListView listView = (ListView) view.findViewById(R.id.choose_college_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView,
					final int position, long id) {
				// The position indexes the filtered list. When nothing matched, the only row is
				// the "other college" text, and that text is what gets stored as the university.
				mActivity.getRegData().setUniversity(searchUniversits.get(position));
				// The department is cleared so one chosen for a previous university does not carry
				// over.
				mActivity.getRegData().setDepartment("");
				KeyboardUtils.getInstance(mActivity).hideSoftKeyboard(textView);
				
				// With no network only a toast is shown and the screen stays put, although the
				// university was already stored above.
				if(!Util.hasNetworkConnection(mContext)){
					ToastUtil.ShowToast(mContext, mContext.getString(R.string.register_no_network_tips));
				}else{
					// Both callbacks hide the loading view again, so it never stays up after a
					// reply.
					loadingView.setVisibility(View.VISIBLE);
					mActivity.getClient().getDepartmentsList(searchUniversits.get(position), new Callback<SecretService.GetDepartmentsListResponse>() {

						@Override
						public void failure(RetrofitError error) {
							loadingView.setVisibility(View.GONE);
							ErrorHandlerUtil.handleError(mContext, error.getResponse());
						}

						@Override
						public void success(
								SecretService.GetDepartmentsListResponse result,
								Response response) {
							loadingView.setVisibility(View.GONE);
							mActivity.hasPullDeaprtment = true;
							// departmentData is cleared and refilled in place rather than
							// replaced, so anything holding the same list object sees the new
							// contents.
							mActivity.departmentData.clear();
							mActivity.departmentData.addAll(result.Departments);
							// An empty result becomes a single "other department" entry, so the
							// next screen always has at least one row.
							if(result.Departments.size() == 0){
								mActivity.departmentData.add(mContext.getString(R.string.choose_college_other_department));
							}
							mListener.onActivitySelected("choose_college_list");
						}
					});
				}
			}
		});
	}

	/**
	 * An empty query restores the full list. Otherwise a name matches if it contains the raw query
	 * (case-sensitive) or if ChineseSpelling's convertToFirst form of the name contains the
	 * lower-cased query. For example, with three names and a query that only one of them contains,
	 * one row remains. With a query that none match, the single row is the "other college" string.
	 */
	private void changeSet(String parentStr){
		searchUniversits.clear();
		if (!TextUtils.isEmpty(parentStr)) {
			for(String s: universitys){
				if(s.contains(parentStr)){
					searchUniversits.add(s);
				}else{
					String preString = ChineseSpelling.getInstance().convertToFirst(s);
					if(preString.contains(parentStr.toLowerCase())){
						searchUniversits.add(s);
					}
				}
			}
			if(searchUniversits.size() == 0){
				searchUniversits.add(mActivity.getString(R.string.choose_college_other_college));
			}
		} else {
			searchUniversits.addAll(universitys);
		}
	}
}

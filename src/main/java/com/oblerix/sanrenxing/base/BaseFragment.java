package com.oblerix.sanrenxing.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblerix.sanrenxing.dialog.DialogControl;

import org.xutils.x;

/**
 * A page whose layout and views are injected by xUtils. The pager's visibility drives
 * onFragmentFirstVisible (once, the first time the page is shown with its view made) and
 * onFragmentVisibleChange (each time the page is shown or hidden).
 */
public abstract class BaseFragment extends Fragment {

	private View rootView;
	private boolean isFirstVisible = true;
	private boolean isFragmentVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return x.view().inject(this, inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = view;
			if (getUserVisibleHint()) {
				changeVisibility(true);
			}
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (rootView != null) {
			changeVisibility(isVisibleToUser);
		}
	}

	private void changeVisibility(boolean isVisible) {
		if (isVisible && isFirstVisible) {
			isFirstVisible = false;
			onFragmentFirstVisible();
		}
		if (isVisible != isFragmentVisible) {
			isFragmentVisible = isVisible;
			onFragmentVisibleChange(isVisible);
		}
	}

	protected void onFragmentFirstVisible() {
	}

	protected void onFragmentVisibleChange(boolean isVisible) {
	}

	/**
	 * Called when its tab is chosen.
	 */
	public abstract void currentShowing();

	public ProgressDialog showWaitDialog(int resid) {
		return getActivity() instanceof DialogControl ? ((DialogControl) getActivity()).showWaitDialog(resid) : null;
	}

	public ProgressDialog showWaitDialog(String text) {
		return getActivity() instanceof DialogControl ? ((DialogControl) getActivity()).showWaitDialog(text) : null;
	}

	public void hideWaitDialog() {
		if (getActivity() instanceof DialogControl) {
			((DialogControl) getActivity()).hideWaitDialog();
		}
	}
}

/*
 * Base fragment whose onCreate makes a MyToast and a "加载中..." ProgressDialog for subclasses. Both
 * need getActivity(), so they exist only after onCreate.
 */
package so.shanku.lidemall.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import so.shanku.lidemall.util.MyToast;

/**
 * Fragment基类：提供toast与loadingToast
 */
public class BaseFragment extends Fragment {

	/** 提示 */
	protected MyToast toast;
	/** 加载中 */
	protected Dialog loadingToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new MyToast(getActivity());
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		loadingToast = dialog;
	}
}

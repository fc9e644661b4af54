/*
 * Runs a screen for picking a point on the map during route guidance. The constructor inflates the
 * layout into the given container, adds the pick popup's view, and wires the back and confirm
 * buttons. While the view is shown, PickPointMapObserver feeds it map events. A single tap turns
 * screen coordinates into a GeoPoint, shows the popup with text chosen by
 * RGCacheStatus.sPickPointType, and sets hasPendingPick. A confirmation, from the map event or
 * from the confirm button, reads the point back from the popup and passes it on by that same pick
 * type. The back button drives the route-guide state machine and closes the popup.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * 地图选点view
 * 
 */
public class PickPointView extends h implements OnClickListener {

	/* Private Fields */
	private Activity activity;
	private ViewGroup container;
	private View rootView;

	private com.baidu.navisdk.ui.routeguide.subview.widget.b pickPopup;

	private BNMapObserver mapObserver;

	private ImageButton confirmButton;
	private ImageButton backButton;

	private RelativeLayout titleLayout;
	private TextView titleText;

	/* Constructor */
	public PickPointView(Activity activity, ViewGroup viewGroup, b listener) {
		// The observer is only created here. d() registers it with the map controller, and e()
		// and release() unregister it.
		mapObserver = new PickPointMapObserver(this);
		this.activity = activity;
		// The listener is kept in the field a, which is inherited from h; this class declares no
		// field of its own for it.
		this.a = listener;
		this.container = viewGroup;

		// 初始化视图
		rootView = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
		// The layout must be attached here, before the findViewById calls below, because those
		// calls search the container and only find the title and button views once rootView is
		// inside it.
		this.container.addView(rootView);

		pickPopup = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
		pickPopup.a(false);
		pickPopup.a(BNMapController.getInstance().getMapController());
		this.container.addView(pickPopup.d());

		titleLayout = (RelativeLayout) this.container.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) this.container.findViewById(R.id.pickpoint_title_tv);

		backButton = (ImageButton) this.container.findViewById(R.id.btn_pickpoint_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});

		confirmButton = (ImageButton) this.container.findViewById(R.id.btn_confirm_pickpoint);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmIfPending();
			}
		});
	}

	@Override
	protected void d() {
		super.d();
		// This registers on every d() call. e() and release() remove it.
		BNMapController.getInstance().addObserver(mapObserver);
		// After release() rootView is null, so a later show or hide still changes the observer
		// registration and the a_2 call but no longer touches any view.
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}
		com.baidu.navisdk.ui.routeguide.a.a_2.b().b(4);
	}

	@Override
	protected void e() {
		super.e();
		BNMapController.getInstance().deleteObserver(mapObserver);
		if (rootView != null) {
			rootView.setVisibility(View.INVISIBLE);
		}
		com.baidu.navisdk.ui.routeguide.a.a_2.b().b(3);
	}

	public void release() {
		// Only rootView is taken out of the container and nulled here; the observer is removed
		// either way, so release() can follow e() without harm.
		if (container != null && rootView != null) {
			container.removeView(rootView);
			rootView = null;
		}
		BNMapController.getInstance().deleteObserver(mapObserver);
	}

	@Override
	public void onClick(View v) {

	}

	public void applyDayNightStyle(boolean isDayStyle) {
		// All four views come from findViewById in the constructor; if any lookup returned null,
		// the whole restyle is skipped rather than applied in part.
		if (backButton != null && confirmButton != null && titleLayout != null && titleText != null) {
			titleText.setTextColor(isDayStyle ? android.graphics.Color.parseColor("#333333")
					: android.graphics.Color.parseColor("#B2BDC1"));
			backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(
					isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
							: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			backButton.setImageDrawable(JarUtils.getResources().getDrawable(
					isDayStyle ? R.drawable.nsdk_drawable_common_ic_map_back
							: R.drawable.nsdk_drawable_common_ic_map_back_night));
			confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(
					isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
							: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(
					isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
							: R.drawable.nsdk_drawable_common_bg_prj_card_night));
		}
	}

	void handleSingleClick(MotionEvent e) {
		LogUtil.e("RouteGuide", "handleSingleClick START");
		// The tap's pixel coordinates are truncated to int before the map controller converts them
		// into a geographic point.
		GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int) e.getX(), (int) e.getY());
		RoutePlanModel model = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
		model.getPointSelectNode().setFrom(4);
		String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
		// The popup text defaults to the generic pick string. For example, sPickPointType 1
		// switches it to the via-point string, 2 switches it to the end-point string, and any
		// other value keeps the default.
		if (RGCacheStatus.sPickPointType == 1) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}
		if (pickPopup != null) {
			pickPopup.a(geoPt, strPopupText, null, 0, true, null);
		}
		// Once set, this stays true for the life of the view, so every later confirm-button press
		// goes straight to confirmPick, which then depends only on pickPopup.b().
		hasPendingPick = true;
	}

	private boolean hasPendingPick = false;

	final void confirmPick() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
		if (pickPopup != null && pickPopup.b()) {
			pickPopup.c();
			GeoPoint geoPt = pickPopup.a();
			// Type 1 hands the point to a.b.a().a and type 2 to a.b.a().b. For any other type the
			// popup still gets c() called, but the point is not passed anywhere.
			switch (RGCacheStatus.sPickPointType) {
			case 1: {
				com.baidu.navisdk.ui.routeguide.a.b.a().a(geoPt);
				LogUtil.e("RouteGuide", "PICK_VIA_POINT");
				break;
			}
			case 2: {
				com.baidu.navisdk.ui.routeguide.a.b.a().b(geoPt);
				LogUtil.e("RouteGuide", "PICK_END_POINT ");
				break;
			}
			}
		}
	}

	/**
	 * Only the confirm button goes through this guard; the map confirm event calls confirmPick
	 * directly, even before any tap.
	 */
	final void confirmIfPending() {
		if (hasPendingPick) {
			confirmPick();
		}
	}

	public void onBackClick() {
		// The state machine runs first, then the two a.c.a() calls. The popup is closed last, and
		// only if pickPopup.b() reports true.
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		com.baidu.navisdk.ui.routeguide.a.c.a().l();
		com.baidu.navisdk.ui.routeguide.a.c.a().m();
		if (pickPopup != null && pickPopup.b()) {
			pickPopup.c();
		}
	}
}

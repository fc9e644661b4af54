/*
 * Forwards map-controller notifications to PickPointView. A type 2 notification with event 514
 * passes its MotionEvent argument to handleSingleClick, a type 1 notification with event 263 calls
 * confirmPick, and every other combination is ignored.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

class PickPointMapObserver implements BNMapObserver {

	final PickPointView pickPointView;

	PickPointMapObserver(PickPointView pickPointView) {
		this.pickPointView = pickPointView;
	}

	@Override
	public void update(BNSubject subject, int type, int event, Object arg) {
		if (2 == type) { // 触摸类事件
			switch (event) {
			case 514: {
				MotionEvent e = (MotionEvent) arg;
				pickPointView.handleSingleClick(e);
				break;
			}
			default:
				break;
			}
		}
		if (1 == type) {
			switch (event) {
			case 263: {
				this.pickPointView.confirmPick();
				break;
			}
			default:
				break;
			}
		}
	}
}

// Stand-in for the Baidu Navi SDK map controller: observers, and a screen position taken as the map position.
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

import java.util.ArrayList;
import java.util.List;

public class BNMapController extends BNSubject {
	private static final BNMapController instance = new BNMapController();
	private final MapController mapController = new MapController();
	private final List<BNMapObserver> observers = new ArrayList<BNMapObserver>();

	public static BNMapController getInstance() {
		return instance;
	}

	public MapController getMapController() {
		return mapController;
	}

	public void addObserver(BNMapObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deleteObserver(BNMapObserver observer) {
		observers.remove(observer);
	}

	/** Tells every observer of a map event (type 1 map, 2 touch). */
	public void notifyObservers(int type, int event, Object arg) {
		for (BNMapObserver o : new ArrayList<BNMapObserver>(observers)) {
			o.update(this, type, event, arg);
		}
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint(x, y);
	}
}

/*
 * Shows the order in progress on a map. onCreateView turns on the my-location layer and sets a
 * location listener that redraws a car marker on each fix. While the status is MOVING_TO_CLIENT or
 * UNCONFIRMED, that listener also asks for directions from the driver to the first order point, at
 * most once per 30 seconds. updateOrderPoints, reached from onCreateView and from
 * updateOrderStatus, clears the map and redraws the red route and the order markers for the given
 * status. The markers array, both polylines and the lastDirectionsReceived timestamp are shared by
 * the listener, the directions reply and updateOrderPoints.
 */
package com.jalberix.android.driver.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.GetDirectionsAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.server.dao.models.transport.LatLon;
import com.jalberix.server.dao.models.transport.OrderToDriver;

public class MapFragment extends SupportMapFragment {
    /**
     * 30 * 1000 = 30000 ms, the least gap between two directions requests.
     */
    private static final long DIRECTIONS_RECALCULATION_PERIOD = 30 * 1000L;
    /**
     * Indexed like the order's path points and rebuilt by each updateOrderPoints; in CITY_RIDE or
     * PAUSED no marker is added, so every entry stays null.
     */
    private Marker[] markers;
    private BaseApplication baseApplication;
    private Marker selfMarker;
    private Polyline directionsPolyline;
    private Polyline routePolyline;
    private int directionsColor;
    private int routeColor;
    /**
     * Set both when a request is sent and when its reply arrives, so the 30 s window counts from
     * the later of the two; zero means the next fix requests at once.
     */
    private long lastDirectionsReceived;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // When getMap() gives null, no listeners are set; updateOrderPoints below checks for null
        // itself.
        final GoogleMap map = getMap();
        if (map != null) {
            map.setMyLocationEnabled(true);

            directionsColor = getResources().getColor(R.color.blue);
            routeColor = getResources().getColor(R.color.red);

            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // The old car marker is removed and a new one added, so only one car marker
                    // shows; the 0.5/0.5 anchor puts the icon's centre on the fix.
                    if (selfMarker != null) {
                        selfMarker.remove();
                    }
                    selfMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));
                    selfMarker.setAnchor(0.5f, 0.5f);

                    String status = getBaseApplication().getProcessingOrderStatus();
                    // Example: with lastDirectionsReceived = 100000, a fix at 125000 fails 100000
                    // < 95000 and is skipped, while a fix at 131000 passes 100000 < 101000 and
                    // sends a request.
                    if (("MOVING_TO_CLIENT".equals(status) || "UNCONFIRMED".equals(status)) &&
                            (lastDirectionsReceived < System.currentTimeMillis() - DIRECTIONS_RECALCULATION_PERIOD)) {
                        updateDirections(location);
                        lastDirectionsReceived = System.currentTimeMillis();
                    }
                }
            });

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning a full view here replaces the whole info window frame, so the Maps
                    // API never falls back to getInfoContents.
                    TextView label = (TextView) getActivity().getLayoutInflater().inflate(R.layout.map_popup, null);
                    label.setText(marker.getTitle());
                    return label;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }

        // Runs even without a map; it also caches baseApplication, which centerMapOn reads
        // straight from the field.
        updateOrderPoints(getBaseApplication().getProcessingOrderStatus());

        return view;
    }

    /**
     * Sends a two-point path, the current fix then order point 0, and draws the reply as the blue
     * directions line.
     */
    private void updateDirections(Location location) {
        OrderToDriver orderToDriver = getBaseApplication().getProcessingOrder();

        LatLon[] path = new LatLon[]{
                new LatLon((float) location.getLatitude(), (float) location.getLongitude()),
                new LatLon(orderToDriver.getLats()[0], orderToDriver.getLons()[0])
        };
        GetDirectionsAsyncTask task = new GetDirectionsAsyncTask(getBaseApplication().getApi(), new ResultHandler<LatLon[]>() {
            @Override
            public void onResult(LatLon[] result) {
                // A reply that arrives once the driver is no longer heading to the client is not
                // drawn.
                String status = getBaseApplication().getProcessingOrderStatus();
                if ("MOVING_TO_CLIENT".equals(status) || "UNCONFIRMED".equals(status)) {
                    drawDirections(result, false);
                }
                lastDirectionsReceived = System.currentTimeMillis();
            }
        }, path);

        ((BaseActivity) getActivity()).executeTaskIfInternetEnabled(task, false);
    }

    /**
     * isRoute picks the red route line or the blue directions line; the old line of that kind is
     * removed first, so at most one of each kind stays on the map.
     */
    private void drawDirections(LatLon[] result, boolean isRoute) {
        GoogleMap map = getMap();
        removePolyline(isRoute);
        PolylineOptions polylineOptions = new PolylineOptions();
        for (LatLon latLon : result) {
            polylineOptions.add(new LatLng(latLon.getLat(), latLon.getLon()));
        }
        if (isRoute) {
            routePolyline = map.addPolyline(polylineOptions
                    .color(routeColor)
                    .geodesic(false)
                    .width(5));
        } else {
            directionsPolyline = map.addPolyline(polylineOptions
                    .color(directionsColor)
                    .geodesic(false)
                    .width(5));
        }
    }

    private void removePolyline(boolean isRoute) {
        if (isRoute) {
            if (routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }
        } else {
            if (directionsPolyline != null) {
                directionsPolyline.remove();
                directionsPolyline = null;
            }
        }
    }

    /**
     * Example: CITY_RIDE or PAUSED draw only the route and centre on the driver, if a fix is
     * known. MOVING_TO_CLIENT or UNCONFIRMED put pin_1 with an open info window on point 0 and
     * pin_2 on the rest, then centre on point 0. Any other status does the reverse and centres on
     * point 1.
     */
    private synchronized void updateOrderPoints(String status) {
        GoogleMap map = getMap();
        if (map != null) {
            // Zero makes the next location fix fetch fresh directions for the new state.
            lastDirectionsReceived = 0;
            OrderToDriver orderToDriver = getBaseApplication().getProcessingOrder();
            float[] lats = orderToDriver.getLats();
            float[] lons = orderToDriver.getLons();
            String[] addresses = orderToDriver.getPath();
            // Sized by the address count; lats and lons are read at the same indices, so they must
            // be at least as long.
            markers = new Marker[addresses.length];

            boolean onClient = "MOVING_TO_CLIENT".equals(status) || "UNCONFIRMED".equals(status);
            boolean onRoad = "CITY_RIDE".equals(status) || "PAUSED".equals(status);

            // clear() also removes the car marker and both polylines; the route is redrawn at
            // once, and the car comes back on the next fix.
            map.clear();
            drawDirections(orderToDriver.getRoute(), true);

            if (onRoad) {
                Location location = map.getMyLocation();
                if (location != null) {
                    centerCamera((float) location.getLatitude(), (float) location.getLongitude());
                }
            } else if (onClient) {
                markers[0] = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lats[0], lons[0]))
                        .title(addresses[0])
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_1)));
                markers[0].showInfoWindow();
                if (markers.length == 1) {
                    centerCamera(lats[0], lons[0]);
                } else {
                    for (int i = 1; i < addresses.length; i++) {
                        markers[i] = map.addMarker(new MarkerOptions()
                                .position(new LatLng(lats[i], lons[i]))
                                .title(addresses[i])
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_2)));
                    }
                    centerCamera(lats[0], lons[0]);
                }
            } else {
                // Drops the stale directions reference, since directions are drawn only while
                // heading to the client.
                removePolyline(false);

                markers[0] = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lats[0], lons[0]))
                        .title(addresses[0])
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_2)));
                if (markers.length == 1) {
                    centerCamera(lats[0], lons[0]);
                } else {
                    for (int i = 1; i < addresses.length; i++) {
                        markers[i] = map.addMarker(new MarkerOptions()
                                .position(new LatLng(lats[i], lons[i]))
                                .title(addresses[i])
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_1)));
                    }
                    // Example with three points: point 0 gets pin_2, points 1 and 2 get pin_1, and
                    // the popup and camera go to point 1.
                    markers[1].showInfoWindow();
                    centerCamera(lats[1], lons[1]);
                }
            }
        }
    }

    /**
     * The centre moves at once, then the zoom to level 13 is animated.
     */
    private void centerCamera(float centerLat, float centerLon) {
        GoogleMap map = getMap();

        CameraUpdate camera = CameraUpdateFactory.newLatLng(new LatLng(centerLat, centerLon));
        CameraUpdate cameraZoom = CameraUpdateFactory.zoomTo(13);

        map.moveCamera(camera);
        map.animateCamera(cameraZoom);
    }

    /**
     * Caches the application on first use; the fragment must be attached to an activity by then.
     */
    private BaseApplication getBaseApplication() {
        if (baseApplication == null) {
            baseApplication = (BaseApplication) getActivity().getApplication();
        }
        return baseApplication;
    }

    public void updateOrderStatus(String newStatus) {
        updateOrderPoints(newStatus);
    }

    /**
     * The index refers to the order's lats and lons; a popup opens only if a marker exists at that
     * index.
     */
    public void centerMapOn(int index) {
        centerCamera(
                baseApplication.getProcessingOrder().getLats()[index],
                baseApplication.getProcessingOrder().getLons()[index]
        );
        if (markers != null && markers.length > index && markers[index] != null) {
            markers[index].showInfoWindow();
        }
    }
}

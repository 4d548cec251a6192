/*
 * Shows a Google map that centers on the device's last known location, and asks for location
 * permission first when it is missing. onCreate loads the map fragment asynchronously and attaches
 * listeners to the locate-me and send buttons. onMapReady stores the map, tries to move to the
 * last location, and after each camera move updates the locate-me button's selected state.
 * moveToLastLocation creates the fused location client only once ACCESS_FINE_LOCATION is held;
 * otherwise it requests permission with code 1, and onRequestPermissionsResult calls it again once
 * the permission is granted.
 */
package com.soltetix.messenger.chat

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ui3.BaseAdActivity
import app.chat.ui.MenuClickListener
import app.chat.ui.MultiActionClickListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.abs
import messenger.messenger.messenger.messenger.R

class LocationActivity : BaseAdActivity(), OnMapReadyCallback {
    /**
     * Null until onMapReady runs, so a location result that arrives earlier is dropped by the safe
     * call in moveToLastLocation.
     */
    var map: GoogleMap? = null
    /**
     * Created lazily in moveToLastLocation only after the fine-location check passes, so a
     * non-null client means the permission was already granted.
     */
    var locationClient: FusedLocationProviderClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        findViewById<ImageButton>(R.id.button_locateMe).setOnClickListener(
            MenuClickListener(
                this,
                2
            )
        )
        findViewById<Button>(R.id.button_send).setOnClickListener(
            MultiActionClickListener(
                this,
                2
            )
        )
    }

    override fun onMapReady(map: GoogleMap) {
        this.map = map
        moveToLastLocation()
        map.setOnCameraIdleListener {
            // The button is selected only when both coordinates of the camera target lie within
            // 0.00001 degrees of the visible bounds' center. For example, latitudes 52.000000 and
            // 52.000004 differ by 0.000004 and pass the check.
            findViewById<ImageButton>(R.id.button_locateMe).isSelected =
                (abs(map.cameraPosition.target.latitude - map.projection.visibleRegion.latLngBounds.center.latitude) < 0.00001) and
                        (abs(map.cameraPosition.target.longitude - map.projection.visibleRegion.latLngBounds.center.longitude) < 0.00001)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Code 1 matches the request in moveToLastLocation. The permission is checked again
        // instead of reading grantResults, so only ACCESS_FINE_LOCATION counts; a grant of coarse
        // location alone does not move the map.
        if ((requestCode == 1) && (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            moveToLastLocation()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun moveToLastLocation() {
        if (locationClient == null) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), 1
                )
                // Leaves without a client; the retry happens in onRequestPermissionsResult once
                // the user answers.
                return
            }
            locationClient = LocationServices.getFusedLocationProviderClient(this)
        }
        // lastLocation can succeed with a null location when no fix is cached, and in that case
        // the camera stays where it is.
        locationClient?.lastLocation?.addOnSuccessListener {
            it ?: return@addOnSuccessListener
            // Jumps without animation to zoom 15 with no tilt and no bearing.
            map?.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(LatLng(it.latitude, it.longitude), 15f, 0f, 0f)
                )
            )
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        const val EXTRA_LAT = "com.soltetix.messenger.chat.EXTRA_LAT"
        const val EXTRA_LNG = "com.soltetix.messenger.chat.EXTRA_LNG"
    }
}

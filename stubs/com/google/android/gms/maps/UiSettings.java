// Stand-in for Google Maps v2 UiSettings: keeps the control flags (no controls are shown).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true, indoorLevelPicker = true, mapToolbar = true, myLocationButton = true;

    public void setZoomControlsEnabled(boolean on) { zoomControls = on; }

    public void setIndoorLevelPickerEnabled(boolean on) { indoorLevelPicker = on; }

    public void setMapToolbarEnabled(boolean on) { mapToolbar = on; }

    public void setMyLocationButtonEnabled(boolean on) { myLocationButton = on; }

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }

    public boolean isMapToolbarEnabled() { return mapToolbar; }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
}

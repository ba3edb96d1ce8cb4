/*
 * Queues changes to persistence settings on a caller-supplied Editor without committing; whoever
 * owns the editor decides when they apply. Enums are written as their codes and extras as a
 * JSONObject, the same stored form PersistenceConfig writes. Reads are not supported: every getter
 * throws UnsupportedOperationException.
 */
package com.dorbefen.locationmanager.kotlin.config;

import com.dorbefen.locationmanager.config.edit.Editor;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class PersistenceConfigEditor {

	private final Editor editor;

	public PersistenceConfigEditor(@NotNull Editor editor) {
		super();
		this.editor = editor;
	}

	public PersistMode getPersistMode() { throw new UnsupportedOperationException(); }
	public void setPersistMode(@NotNull PersistMode value) {
		// For example, GEOFENCE is written as -1 and ALL as 2.
		this.editor.persistence().setPersistMode(value.getValue());
	}

	public int getMaxDaysToPersist() { throw new UnsupportedOperationException(); }
	public void setMaxDaysToPersist(int value) {
		this.editor.persistence().setMaxDaysToPersist(value);
	}

	public int getMaxRecordsToPersist() { throw new UnsupportedOperationException(); }
	public void setMaxRecordsToPersist(int value) {
		this.editor.persistence().setMaxRecordsToPersist(value);
	}

	public boolean getDisableProviderChangeRecord() { throw new UnsupportedOperationException(); }
	public void setDisableProviderChangeRecord(boolean value) {
		this.editor.persistence().setDisableProviderChangeRecord(value);
	}

	public String getLocationTemplate() { throw new UnsupportedOperationException(); }
	public void setLocationTemplate(@NotNull String value) {
		this.editor.persistence().setLocationTemplate(value);
	}

	public String getGeofenceTemplate() { throw new UnsupportedOperationException(); }
	public void setGeofenceTemplate(@NotNull String value) {
		this.editor.persistence().setGeofenceTemplate(value);
	}

	public Map<String, Object> getExtras() {
		// The message tells callers to read extras from the config side instead of the editor.
		throw new UnsupportedOperationException("Use config.persistence.extras to read");
	}
	public void setExtras(@NotNull Map<String, ? extends Object> value) {
		// Builds a new JSONObject from the map, the same conversion that
		// PersistenceConfig.setExtras uses.
		this.editor.persistence().setExtras(new JSONObject(value));
	}

	public LocationsOrderDirection getLocationsOrderDirection() {
		throw new UnsupportedOperationException();
	}
	public void setLocationsOrderDirection(@NotNull LocationsOrderDirection value) {
		this.editor.persistence().setLocationsOrderDirection(value.getValue());
	}
}

/*
 * Reads and writes the persistence settings in TSConfig: what is persisted, how many days and
 * records to keep, record templates, extras, ordering and timestamp format. Getters read the
 * current persistence state on each call. Setters go through edit, which opens an editor, applies
 * one change and commits, so each setter is a separate commit. Enum-valued settings are stored as
 * codes and mapped back on read, and extras are held as a JSONObject and converted to a map on
 * read.
 */
package com.dorbefen.locationmanager.kotlin.config;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.state.PersistenceState;
import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersistenceConfig {
	private final Context context;

	public PersistenceConfig(@NotNull Context context) {
		super();
		this.context = context;
	}

	private TSConfig getTsConfig() {
		return TSConfig.getInstance(context);
	}

	private PersistenceState getState() {
		return getTsConfig().persistence();
	}

	/**
	 * Commit happens only after fn returns; an exception thrown by fn skips it.
	 */
	private void edit(@NotNull Function1<? super Editor, Unit> fn) {
		Editor editor = getTsConfig().edit();
		fn.invoke(editor);
		editor.commit();
	}

	@NotNull
	public PersistMode getPersistMode() {
		// The stored code goes through PersistMode's lookup, so an unknown value such as 7 reads
		// back as ALL.
		return PersistMode.Companion.fromValue(this.getState().persistMode);
	}
	public void setPersistMode(@NotNull PersistMode value) {
		this.edit(it -> {
			it.persistence().setPersistMode(value.getValue());
			return Unit.INSTANCE;
		});
	}

	public int getMaxDaysToPersist() { return getState().maxDaysToPersist; }
	public void setMaxDaysToPersist(int value) {
		this.edit(it -> {
			it.persistence().setMaxDaysToPersist(value);
			return Unit.INSTANCE;
		});
	}

	public int getMaxRecordsToPersist() { return getState().maxRecordsToPersist; }
	public void setMaxRecordsToPersist(int value) {
		this.edit(it -> {
			it.persistence().setMaxRecordsToPersist(value);
			return Unit.INSTANCE;
		});
	}

	public boolean getDisableProviderChangeRecord() { return getState().disableProviderChangeRecord; }
	public void setDisableProviderChangeRecord(boolean value) {
		this.edit(it -> {
			it.persistence().setDisableProviderChangeRecord(value);
			return Unit.INSTANCE;
		});
	}

	@NotNull
	public String getLocationTemplate() { return getState().locationTemplate; }
	public void setLocationTemplate(@NotNull String value) {
		this.edit(it -> {
			it.persistence().setLocationTemplate(value);
			return Unit.INSTANCE;
		});
	}

	@NotNull
	public String getGeofenceTemplate() { return getState().geofenceTemplate; }
	public void setGeofenceTemplate(@NotNull String value) {
		this.edit(it -> {
			it.persistence().setGeofenceTemplate(value);
			return Unit.INSTANCE;
		});
	}

	@NotNull
	public Map<String, Object> getExtras() throws JSONException {
		return Util.toMap(getState().extras);
	}
	public void setExtras(@NotNull Map<String, ? extends Object> value) {
		this.edit(it -> {
			// The map is wrapped in a new JSONObject before it reaches the editor, which matches
			// the JSON form that getExtras reads back.
			it.persistence().setExtras(new JSONObject(value));
			return Unit.INSTANCE;
		});
	}

	@NotNull
	public LocationsOrderDirection getLocationsOrderDirection() {
        // The stored string is mapped back through LocationsOrderDirection.fromValue.
        return LocationsOrderDirection.Companion.fromValue(getState().locationsOrderDirection);
	}
	public void setLocationsOrderDirection(@NotNull LocationsOrderDirection value) {
		this.edit(it -> {
			// Stores the enum's value, which getLocationsOrderDirection maps back on read.
			it.persistence().setLocationsOrderDirection(value.getValue());
			return Unit.INSTANCE;
		});
	}

	@NotNull
	public String getTimestampFormat() { return getState().timestampFormat; }
	public void setTimestampFormat(@NotNull String value) {
		this.edit(it -> {
			it.persistence().setTimestampFormat(value);
			return Unit.INSTANCE;
		});
	}
}

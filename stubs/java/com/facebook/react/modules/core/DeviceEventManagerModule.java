package com.facebook.react.modules.core;

import android.util.Log;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for React Native's DeviceEventManagerModule. No JS runs, so every event emitted through
 * RCTDeviceEventEmitter is appended to EMITTED, where a test or runner reads and clears it.
 */
public class DeviceEventManagerModule {

	/** JS side of device events. */
	public interface RCTDeviceEventEmitter extends JavaScriptModule {
		void emit(String eventName, Object data);
	}

	/** One emitted event: its name and data. */
	public static class Event {
		public final String name;
		public final Object data;

		Event(String name, Object data) {
			this.name = name;
			this.data = data;
		}

		@Override
		public String toString() {
			return name + ": " + data;
		}
	}

	/** Every event emitted so far, oldest first (thread-safe list). */
	public static final List<Event> EMITTED = Collections.synchronizedList(new ArrayList<Event>());

	/** The emitter ReactContext.getJSModule hands out. */
	public static final RCTDeviceEventEmitter RECORDER = new RCTDeviceEventEmitter() {
		@Override
		public void emit(String eventName, Object data) {
			Log.i("debug", "RN event " + eventName + ": " + data);
			EMITTED.add(new Event(eventName, data));
		}
	};
}

// Stand-in for Google Analytics' HitBuilders: build hits as parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder {

        final Map<String, String> campos = new HashMap<>();

        HitBuilder(String tipo) {
            campos.put("&t", tipo);
        }

        public Map<String, String> build() {
            return new HashMap<>(campos);
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            campos.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            campos.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            campos.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            campos.put("&ev", Long.toString(value));
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}

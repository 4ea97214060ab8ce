// Stand-in for a Firebase Remote Config value (not served here).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public String asString() {
        return value;
    }

    /** Throws IllegalArgumentException for text that is not a boolean. */
    public boolean asBoolean() {
        String text = value.trim().toLowerCase(java.util.Locale.ROOT);
        if (text.equals("true") || text.equals("1")) return true;
        if (text.equals("false") || text.equals("0") || text.isEmpty()) return false;
        throw new IllegalArgumentException("Not a boolean: " + value);
    }

    /** NumberFormatException, an IllegalArgumentException, for text that is not a number. */
    public double asDouble() {
        return value.isEmpty() ? 0d : Double.parseDouble(value.trim());
    }

    public long asLong() {
        return value.isEmpty() ? 0L : Long.parseLong(value.trim());
    }
}

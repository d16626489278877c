package app.entry;

/**
 * One value of the MapData map returned by the auth-info query; MapData only hands it on.
 */
public class EntryValue {
}

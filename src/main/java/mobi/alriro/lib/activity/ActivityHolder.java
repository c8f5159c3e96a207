package mobi.alriro.lib.activity;

/** Only a type for a holder field; nothing reads or writes one. */
public class ActivityHolder {
}

package app.ads;

// A reference to the screen that ads report back to (AbstractMainActivity.AdHost holds it).
public interface ActivityRef {
}

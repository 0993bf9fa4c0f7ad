package android.hardware.scontext;

/**
 * Stand-in for Samsung's SContext framework (stubs/).
 */
public interface SContextListener {
    void onSContextChanged(SContextEvent event);
}

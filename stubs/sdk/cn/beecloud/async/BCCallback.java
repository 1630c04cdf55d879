// Stand-in for the BeeCloud pay SDK: receives the result of a pay request, off the main thread.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}

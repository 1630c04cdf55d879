// Stand-in for the BeeCloud pay SDK: the result of a request.
package cn.beecloud.async;

public interface BCResult {
}

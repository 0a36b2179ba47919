// Stand-in for the DSBridge library (no registry here serves it): what the page's callback receives.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    void complete(T retValue);
}

import bodyguard.BodyGuard;

/**
 * A caller of the library: it registers the guard, then lets a thread named worker crash.
 */
public class GuardExample {
    public static void main(String[] args) {
        // Registered before the thread starts, so the worker's crash meets the guard.
        BodyGuard.registerGuard();
        new Thread(() -> {
            throw new IllegalStateException("the worker could not finish its job");
        }, "worker").start();
    }
}

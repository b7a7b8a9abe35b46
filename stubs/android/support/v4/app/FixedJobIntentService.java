// Stand-in for the usual fix of the support library's JobIntentService (android.support.v4.app): taking the next work item may throw SecurityException when the job was already finished; it is then treated as no more work.
package android.support.v4.app;

public abstract class FixedJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}

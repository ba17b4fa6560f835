/*
 * Reports whether a class name occurs among the current thread's stack frames; a null class
 * returns false.
 */
package DalsaBex.dcutil;

public class DCStackTraceUtil {

	public static final boolean isCalledFrom(Class<?> ancestorCandidate) {
		final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		return ancestorCandidate!=null && isCalledFrom(ancestorCandidate.getName(), trace);
	}
	

	private static boolean isCalledFrom(String name, StackTraceElement[] trace) {
		// Scans from the outermost frame inward and stops before index 0.
		for(int i=trace.length-1 ; i>0 ; --i)
			if(name.equals(trace[i].getClassName()))
				return true;
		return false;
	}

}

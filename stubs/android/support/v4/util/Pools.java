// Stand-in for the support library's android.support.v4.util.Pools (support-compat, served only as .aar from
// Google's repository, by no registry here; support-v4 19.1.0, the newest jar, lacks it). Fresco's platform
// decoders keep their decode buffers in a SynchronizedPool: a bounded, thread-safe stack of spare objects.
package android.support.v4.util;

public final class Pools {

	private Pools() {
	}

	public static class SynchronizedPool<T> {

		private final Object[] pool;
		private int size;

		public SynchronizedPool(int maxPoolSize) {
			if (maxPoolSize <= 0) {
				throw new IllegalArgumentException("The max pool size must be > 0");
			}
			pool = new Object[maxPoolSize];
		}

		/** a spare object, or null when none is kept */
		@SuppressWarnings("unchecked")
		public synchronized T acquire() {
			if (size == 0) {
				return null;
			}
			T instance = (T) pool[--size];
			pool[size] = null;
			return instance;
		}

		/** keeps the object for reuse; false when the pool is full */
		public synchronized boolean release(T instance) {
			for (int i = 0; i < size; i++) {
				if (pool[i] == instance) {
					throw new IllegalStateException("Already in the pool!");
				}
			}
			if (size == pool.length) {
				return false;
			}
			pool[size++] = instance;
			return true;
		}
	}
}

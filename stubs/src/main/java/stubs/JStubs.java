// Helper of the stand-in servers: runs a loop on a daemon thread and prints what stops it.
package stubs;

class JStubs {

	interface IBody {
		void run() throws Exception;
	}

	static void daemon(IBody body) {
		Thread thread = new Thread(() -> {
			try {
				body.run();
			} catch (Exception ex) {
				System.out.println("[stub] " + ex);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}

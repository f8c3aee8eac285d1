/*
 * Limits how many RequestRunner threads run at once. schedule blocks, polling every 50 ms, until
 * fewer than size runners are tracked, then wraps the runner's listener, records the runner and
 * starts it. The wrapper drops the runner from the list after its original listener returns, and
 * waitAll polls until the list is empty.
 */
package net.sourceforge.zenvilin.crawler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestRunnerQueue {
	private static Log log = LogFactory.getLog(RequestRunnerQueue.class);

	List<RequestRunner> requestRunners;
	int size;
	
	public RequestRunnerQueue(int size) {
		this.size = size;
		requestRunners = new CopyOnWriteArrayList<RequestRunner>();
	}

	public void schedule(RequestRunner runner) {
		while(true) {
			// With size zero or less this never becomes true, and schedule never returns.
			if( requestRunners.size() < size ) {
				runner.setOnRequestDoneListener(new OnRequestDoneCatcher(runner.getOnRequestDoneListener()));
				requestRunners.add(runner);
				runner.start();
				return;
			} else {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
			}
		}
	}
	
	public void waitAll() {
		while(true) {
			if( requestRunners.size() == 0) {
				return;
			} else {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
			}
		}
	}

	class OnRequestDoneCatcher implements RequestRunner.OnRequestDoneListener {
		RequestRunner.OnRequestDoneListener originalListener;
		
		public OnRequestDoneCatcher(RequestRunner.OnRequestDoneListener originalListener) {
			this.originalListener = originalListener;
		}

		@Override
		public void onRequestDone(RequestRunner runner, String data) {
			if( originalListener != null )
				originalListener.onRequestDone(runner, data);
			requestRunners.remove(runner);
		}
	}
}

package ch.dunes.jms;

/**
 * Message statistics to show how to work.
 */
public class MessageStatistics {
	public long msgCount;
	public long currentCounter;
	public long lastTick=-1;
	public double msgPerSeconds=0;
	public int tick=10;
	
	/**
	 * Count a message and refresh the rate every tick seconds.
	 */
	public synchronized void push(){
		msgCount++;
		currentCounter++;
		// On the first call lastTick is -1, so delta is huge and the rate is set right away from a
		// single message.
		long delta =System.currentTimeMillis()-lastTick;
		// The rate is only refreshed once more than tick seconds (10 s by default) have passed
		// since the last refresh.
		if (delta >1000*tick){
			// Rate over the window, e.g. 500 messages in 10 000 ms gives 1000*500/10000 = 50 per
			// second.
			msgPerSeconds =1000*currentCounter/(double)delta;
			currentCounter=0;
			lastTick=System.currentTimeMillis();
		}
	}
	
	/**
	 * @return total message sent.
	 */
	public long getMessageCount(){
		return msgCount;
	}

	/**
	 * @return msg per seconds.
	 */
	public double getMsqPerSeconds(){
		return msgPerSeconds;
	}
	
	public static void main(String[] args){
		try {
		MessageStatistics stat = new MessageStatistics();
		for (int i=0;i<1000;i++){
			stat.push();
			Thread.sleep(20);
		}
		System.out.println("mps = "+stat.getMsqPerSeconds());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}

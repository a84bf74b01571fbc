package com.vmware.o11n.service.cluster;

import org.springframework.stereotype.Service;

@Service
public class TimeServiceImpl implements ITimeService {

	@Override
	public long getCurrentTime() {
		// Wall-clock milliseconds since the epoch; the value can jump if the system clock is
		// adjusted.
		return System.currentTimeMillis();
	}
}

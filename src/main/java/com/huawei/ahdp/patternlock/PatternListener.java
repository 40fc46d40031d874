package com.huawei.ahdp.patternlock;

import java.util.List;

/**
 * Receives pattern events; implementations decide what to do from the activity's current mode.
 */
public interface PatternListener {
	
	// indicate that a specific pattern has been created
    void onPatternDetected(List<PatternCell> pattern);

    void onPatternReset();

    void onPatternStart();
	
}

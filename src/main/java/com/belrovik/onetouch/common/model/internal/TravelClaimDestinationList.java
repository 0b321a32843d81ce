package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class TravelClaimDestinationList implements Serializable {
	public List<TravelClaimDestination> destination;
}

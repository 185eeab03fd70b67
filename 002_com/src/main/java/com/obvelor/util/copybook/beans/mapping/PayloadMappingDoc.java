/*
 * Holds the list of PayloadMapping entries for one mapping document; the list starts empty, and
 * setPayloadMappings stores the given list in its place.
 */
package com.obvelor.util.copybook.beans.mapping;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.obvelor.lisa.annotations.NonNls;

import java.util.List;

public class PayloadMappingDoc {

    private List<PayloadMapping> payloadMappings = Lists.newArrayList();

    public List<PayloadMapping> getPayloadMappings()
    {
        return payloadMappings;
    }

    public void setPayloadMappings(List<PayloadMapping> payloadMappings)
    {
        this.payloadMappings = payloadMappings;
    }
    @Override
    @NonNls
	public String toString()
	{
		return Objects.toStringHelper(this)
			.add("payloadMappings", payloadMappings)
			.toString();
	}

}

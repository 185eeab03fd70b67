/*
 * Holds a key with an optional character window into a payload, a match type, header and footer
 * lengths, and a list of SectionMapping entries. getKeySearchArea narrows a payload to the key
 * window and falls back to the whole payload whenever the window is unset or unusable.
 * PayloadMappingDoc collects these objects in a list.
 */
package com.obvelor.util.copybook.beans.mapping;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.obvelor.lisa.annotations.NonNls;

import java.util.List;

public class PayloadMapping
{
    public enum MatchType
    {
        ARGUMENT("argument"),
        ATTRIBUTE("attribute"),
        META_DATA("metaData"),
        OPERATION("operation"),
        PAYLOAD("payload"),
        ALL("all");

        /**
         * Compares against the stored value case-insensitively, so "metadata" yields META_DATA;
         * null, empty or unknown input yields null.
         */
        public static MatchType forValue(String value)
        {
            if ((value == null) || (value.length() == 0))
            {
                return null;
            }

            for (MatchType matchType : MatchType.values())
            {
                if (matchType.getValue().equalsIgnoreCase(value))
                {
                    return matchType;
                }
            }

            return null;
        }

        private final String value;

        MatchType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Returns payload[keyStart, keyEnd) after clamping start to 0 and end to the payload length.
     * It returns the whole payload when start equals end, or when the clamped window is empty,
     * reversed, starts past the end or is shorter than the key. Example: key "AB", start 3, end
     * 10, payload of 8 characters gives end 8 and the 5-character slice from 3. With start 7 only
     * 1 character remains, so the whole payload comes back. The key must be non-null, since its
     * length is read first.
     */
    public String getKeySearchArea(String payload)
    {
        int keyLen = getKey().length();

        int startPos = getKeyStart();
        int endPos = getKeyEnd();

        // Both bounds default to Integer.MAX_VALUE, so an unset window returns here.
        if (startPos == endPos)
        {
            return payload;
        }

        if(startPos < 0)
        {
            startPos = 0;
        }

        if(endPos > payload.length())
        {
            endPos = payload.length();
        }

        if ((endPos == 0) || (startPos >= payload.length()) || (endPos < startPos)
                || ((endPos - startPos) < keyLen))
        {
            return payload;
        }

        return payload.substring(startPos, endPos);
    }

    private boolean isResponse = false;
    private String key;
    private String value;

    /**
     * Equal defaults mean no key window; see getKeySearchArea.
     */
    private int keyStart = Integer.MAX_VALUE;
    private int keyEnd = Integer.MAX_VALUE;
    private MatchType matchType;
    private List<SectionMapping> sectionMappings = Lists.newArrayList();
    private int headerLength = 0;
    private int footerLength = 0;
    private boolean saveHeaderFooter = false;
    private boolean definesResponse = false;
    private String name;

    public boolean isResponse() {
        return isResponse;
    }

    public void setIsResponse(boolean isResponse) {
        this.isResponse = isResponse;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getKeyStart() {
        return keyStart;
    }

    public void setKeyStart(int keyStart) {
        this.keyStart = keyStart;
    }

    public int getKeyEnd() {
        return keyEnd;
    }

    public void setKeyEnd(int keyEnd) {
        this.keyEnd = keyEnd;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    public List<SectionMapping> getSectionMappings() {
        return sectionMappings;
    }

    public void setSectionMappings(List<SectionMapping> sectionMappings) {
        this.sectionMappings = sectionMappings;
    }


    public int getHeaderLength() {
        return headerLength;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public int getFooterLength() {
        return footerLength;
    }

    public void setFooterLength(int footerLength) {
        this.footerLength = footerLength;
    }

    public boolean isSaveHeaderFooter() {
        return saveHeaderFooter;
    }

    public void setSaveHeaderFooter(boolean saveHeaderFooter) {
        this.saveHeaderFooter = saveHeaderFooter;
    }

    public boolean isDefinesResponse() {
        return definesResponse;
    }

    public void setDefinesResponse(boolean definesResponse) {
        this.definesResponse = definesResponse;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    @NonNls
	public String toString()
	{
		// Lists every field, with the section mappings joined by commas inside brackets.
		return Objects.toStringHelper(this)
			.add("name", name)
      .add("isResponse", isResponse)
			.add("matchType", matchType)
			.add("key", key)
      .add("value", value)
			.add("KeyStart", keyStart)
			.add("keyEnd", keyEnd)
			.add("headerLength", headerLength)
			.add("footerLength", footerLength)
			.add("saveHeaderFooter", saveHeaderFooter)
			.add("definesResponse", definesResponse)
			.add("sectionMappings", "[" + Joiner.on(",").join(sectionMappings) +"]")
			.toString();
    };
}

package com.syvavan.musicplayer.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternMatcher
{
    private String pattern;

    public PatternMatcher(final String pattern) {
        setPattern(pattern);
    }

    public String getPattern() {
        return this.pattern;
    }

    public void setPattern(final String pattern) {
        this.pattern = pattern;
    }

    /**
     * Returns the whole match at index 0 and each group after it, e.g. two groups give an array of
     * 3; null when nothing matches. The pattern is compiled on every call.
     */
    public String[] matchGroups(final String s) {
        final Matcher matcher = Pattern.compile(this.getPattern()).matcher(s);
        if (matcher.find()) {
            final int n = matcher.groupCount() + 1;
            final String[] array = new String[n];
            for (int i = 0; i < n; ++i) {
                array[i] = matcher.group(i);
            }
            return array;
        }
        return null;
    }
}

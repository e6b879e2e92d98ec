/*
 * Kinds of queued analytics entries: real events plus two marker types.
 */
package com.ralvidor.darkmatter.analytics;

public enum AnalyticEventType
{
    ANALYTIC,
    BREAK_MARKER,
    FREEZE_MARKER,
}

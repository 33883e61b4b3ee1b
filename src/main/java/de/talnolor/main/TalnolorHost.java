package de.talnolor.main;

/** The request context a route was loaded for; handed on to the SegmentLoader. */
public interface TalnolorHost
{
}

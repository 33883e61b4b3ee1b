package de.talnolor.offline;

import de.talnolor.main.TalnolorHost;

/** A request whose results the map shows (the host of their route data). */
public class TalnolorRequest implements TalnolorHost
{
}

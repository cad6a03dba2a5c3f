/*
 * Holds a search match's symbol and name, plus its exchange and type as display strings; all four
 * are read-only.
 */
package com.dorrevio.stock.market.simulator.api.types;

/**
 * One stock search match.
 */
public class QueryResult {

    private String symbol;
    private String name;
    private String exchDisp;
    private String typeDisp;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public String getExchDisp() {
        return exchDisp;
    }

    public String getTypeDisp() {
        return typeDisp;
    }
}

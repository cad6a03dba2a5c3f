package com.dorrevio.stock.market.simulator.api.types;

/**
 * A fund pack on sale; type picks its icon and sku names it to billing and the server.
 */
public class PackData {

    private String name;
    private String description;
    private Double price;
    private double type;
    private String sku;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }

    public double getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }
}

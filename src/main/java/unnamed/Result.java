package unnamed;

/**
 * A subscription package offered by the service: its length in days and its price.
 */
public class Result {
    private final int days;
    private final int price;

    public Result(int days, int price) {
        this.days = days;
        this.price = price;
    }

    public int getDays() {
        return days;
    }

    public int getPrice() {
        return price;
    }

    /**
     * The code that buys this package by SMS: its length in days.
     */
    public int getCode() {
        return days;
    }

    public String getName() {
        return days + " days";
    }
}

/*
 * Holds the text columns of one row of the favourites table. Its fields are filled one at a time
 * through setters, and the id column has no field here.
 */
package data;

/**
 * One row of the favourites table tattoo.
 */
public class TattooRecord {

    private String title;
    private String step;
    private String position;
    private String level;
    private String mainImage;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }
}

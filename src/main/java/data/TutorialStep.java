package data;

/**
 * One tutorial of the list: its title, its main image and the drawable names of its steps.
 */
public class TutorialStep {

    private final String title;
    private final String mainImage;
    private final String[] images;

    public TutorialStep(String title, String mainImage, String[] images) {
        this.title = title;
        this.mainImage = mainImage;
        // The array is kept as passed, and getImages returns that same array.
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public String getMainImage() {
        return mainImage;
    }

    public String[] getImages() {
        return images;
    }
}

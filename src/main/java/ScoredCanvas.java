public abstract class ScoredCanvas extends ScreenBase {
    // The best score so far, handed in when a new game starts
    protected int bestScore;

    /**
     * Does nothing here; subclasses may override it to set up.
     */
    public void initialize(Object resources) throws Exception {
    }

    public void setScore(int score) {
        this.bestScore = score;
    }
}

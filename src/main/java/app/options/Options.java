/*
 * Option set with final fields for a mode, a source and an integer size, created through its
 * Builder because the constructor is package-private. A new Builder starts from Mode.DEFAULT, a
 * null source and size 0; Builder.from copies an existing instance's mode, source and size so
 * single fields can be changed and a new Options built. Setters return the builder for chaining
 * and do no checks, so a negative size or null mode passes through unchanged.
 */
package app.options;

public final class Options {
    private final Mode mode;
    private final Source source;
    private final int size;

    Options(Mode mode, Source source, Extra extra, int size) {
        this.mode = mode;
        this.source = source;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public static final class Builder {
        private Mode mode = Mode.DEFAULT;
        private Source source = null;
        private int size = 0;

        public Builder() {
        }

        private Builder(Options options) {
            mode = options.getMode();
            source = options.getSource();
            options.getExtra();
            size   = options.getSize();
        }

        public static Builder from(Options options) {
            return new Builder(options);
        }

        public Options build() {

            return new Options(mode, source, null, size);
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSource(Source source) {
            this.source = source;
            return this;
        }
    }

    public Mode getMode() {
        return mode;
    }
    public Extra getExtra() {
        return null;
    }
    public Source getSource() {
        return source;
    }
}

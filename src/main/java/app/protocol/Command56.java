package app.protocol;

/**
 * Slot 56, code '4','D', two data bytes, default decode.
 */
class Command56 extends CommandDecoder.Command {
    Command56(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

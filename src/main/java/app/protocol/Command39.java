package app.protocol;

/**
 * Slot 39, code '4','D', two data bytes, default decode.
 */
class Command39 extends CommandDecoder.Command {
    Command39(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

package app.protocol;

/**
 * Slot 11, code '5','2', two data bytes, default decode.
 */
class Command11 extends CommandDecoder.Command {
    Command11(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

package app.protocol;

/**
 * Slot 16, code '4','2', two data bytes, default decode.
 */
class Command16 extends CommandDecoder.Command {
    Command16(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

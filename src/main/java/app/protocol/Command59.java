package app.protocol;

/**
 * Slot 59, code '4','D', two data bytes, default decode.
 */
class Command59 extends CommandDecoder.Command {
    Command59(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

package app.protocol;

/**
 * Slot 43, code '4','D', two data bytes, default decode.
 */
class Command43 extends CommandDecoder.Command {
    Command43(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

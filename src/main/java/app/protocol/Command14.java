package app.protocol;

/**
 * Slot 14, code '4','8', two data bytes, default decode.
 */
class Command14 extends CommandDecoder.Command {
    Command14(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

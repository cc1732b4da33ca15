package app.protocol;

/**
 * Slot 42, code '4','D', two data bytes, default decode.
 */
class Command42 extends CommandDecoder.Command {
    Command42(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

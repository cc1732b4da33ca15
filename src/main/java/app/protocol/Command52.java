package app.protocol;

/**
 * Slot 52, code '4','D', two data bytes, default decode.
 */
class Command52 extends CommandDecoder.Command {
    Command52(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

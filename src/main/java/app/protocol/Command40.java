package app.protocol;

/**
 * Slot 40, code '4','D', two data bytes, default decode.
 */
class Command40 extends CommandDecoder.Command {
    Command40(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}

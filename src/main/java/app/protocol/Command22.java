package app.protocol;

/**
 * Slot 22, code '4','3', two data bytes, default decode.
 */
class Command22 extends CommandDecoder.Command {
    Command22(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
